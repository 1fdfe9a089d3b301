package com.sydalin.theta;

public final class R {

    public static final class array {
        public static int countries_array = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int white = 2131100437;

        private color() {
        }
    }

    public static final class drawable {
        public static int gradient_background = 2131230876;
        public static int ic_arrow_back_24dp = 2131230877;
        public static int ic_check_circle_24dp = 2131230885;
        public static int ic_credit_card_24dp = 2131230888;
        public static int ic_launcher_background = 2131230890;
        public static int ic_launcher_foreground = 2131230891;
        public static int ic_person_24dp = 2131230899;
        public static int ic_play_circle_outline_24dp = 2131230900;
        public static int spinner_background = 2131230975;

        private drawable() {
        }
    }

    public static final class id {
        public static int autoCountry = 2131296346;
        public static int bottomButtonsLayout = 2131296356;
        public static int btnLogout = 2131296366;
        public static int btnMining = 2131296367;
        public static int btnSignIn = 2131296368;
        public static int btnSignUp = 2131296369;
        public static int btnWithdraw = 2131296370;
        public static int cardIdentity = 2131296375;
        public static int cardPayment = 2131296376;
        public static int earningsCard = 2131296442;
        public static int etEmail = 2131296457;
        public static int etName = 2131296458;
        public static int etPassword = 2131296459;
        public static int ivBack = 2131296511;
        public static int ivIdentityCheck = 2131296512;
        public static int ivIdentityIcon = 2131296513;
        public static int ivPaymentCheck = 2131296514;
        public static int ivPaymentIcon = 2131296515;
        public static int mainContentGroup = 2131296530;
        public static int mainContentWrapper = 2131296531;
        public static int pbThreshold = 2131296638;
        public static int progressBar = 2131296645;
        public static int tvEarning = 2131296769;
        public static int tvEarningValue = 2131296770;
        public static int tvIdentityStatus = 2131296771;
        public static int tvIdentityTitle = 2131296772;
        public static int tvLast28Days = 2131296773;
        public static int tvLast7Days = 2131296774;
        public static int tvLifetimeEarning = 2131296775;
        public static int tvMiningLog = 2131296776;
        public static int tvNotice = 2131296777;
        public static int tvNotice2 = 2131296778;
        public static int tvPaymentStatus = 2131296779;
        public static int tvPaymentTitle = 2131296780;
        public static int tvSignIn = 2131296781;
        public static int tvSignUp = 2131296782;
        public static int tvStatus = 2131296783;
        public static int tvSubtitle = 2131296784;
        public static int tvTerms = 2131296785;
        public static int tvTermsContent = 2131296786;
        public static int tvThresholdStatus = 2131296787;
        public static int tvThresholdText = 2131296788;
        public static int tvTitle = 2131296789;
        public static int tvTodayEarning = 2131296790;
        public static int tvYesterdayEarning = 2131296791;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int activity_sign_in = 2131492893;
        public static int activity_sign_up = 2131492894;
        public static int activity_terms = 2131492895;
        public static int activity_withdraw = 2131492896;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static int already_have_account = 2131820572;
        public static int app_name = 2131820574;
        public static int country = 2131820612;
        public static int create_account = 2131820613;
        public static int email = 2131820614;
        public static int gcm_defaultSenderId = 2131820623;
        public static int google_api_key = 2131820624;
        public static int google_app_id = 2131820625;
        public static int google_crash_reporting_api_key = 2131820626;
        public static int google_storage_bucket = 2131820627;
        public static int name = 2131820731;
        public static int password = 2131820732;
        public static int project_id = 2131820738;
        public static int sign_up = 2131820745;
        public static int start_mining = 2131820746;
        public static int terms_and_conditions = 2131820748;
        public static int terms_content = 2131820749;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Theta = 2131886200;
        public static int Theme_Theta = 2131886709;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int full_backup_content = 2132017154;

        private xml() {
        }
    }

    private R() {
    }
}
