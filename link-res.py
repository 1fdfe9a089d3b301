#!/usr/bin/env python3
"""Build step between Maven's copy of the Android libraries (target/dependency) and javac: puts
their classes in target/classes, links their res with the app's by Debian's aapt (the resource
table in target/resources.ap_, the libraries' R classes in target/gen) and points Robolectric at
the result. The app's own R stays the tracked src/main/java/com/sydalin/theta/R.java."""
import glob, os, re, shutil, subprocess, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.abspath("src/main/AndroidManifest.xml")
APK = os.path.abspath("target/resources.ap_")


def unpack(jar):
    with zipfile.ZipFile(jar) as z:
        z.extractall("target/classes", [n for n in z.namelist() if not n.endswith("module-info.class")])


def styleable(match):
    """An attr once in its declare-styleable, and android: attrs without a format, as aapt wants."""
    seen = set()

    def attr(a):
        name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
        if name in seen:
            return ""
        seen.add(name)
        return re.sub(r'\s+format="[^"]*"', "", a.group(0)) if name.startswith("android:") else a.group(0)
    return re.sub(r"<attr\b[^>]*?/>|<attr\b.*?</attr>", attr, match.group(0), flags=re.S)


def rewrite(path):
    """What newer aapt2 accepts in the libraries' res, in the forms Debian's aapt reads."""
    with open(path, encoding="utf-8") as f:
        text = f.read()
    if "/values" in path:
        text = re.sub(r"<id name=", '<item type="id" name=', text)
        text = re.sub(r"<declare-styleable\b.*?</declare-styleable>", styleable, text, flags=re.S)
    else:
        text = text.replace('"@id/', '"@+id/')
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


res, packages = [], []
for lib in sorted(glob.glob("target/dependency/*")):
    if lib.endswith(".jar"):
        unpack(lib)
        continue
    out = "target/aar/" + os.path.basename(lib)[:-4]
    shutil.rmtree(out, ignore_errors=True)
    zipfile.ZipFile(lib).extractall(out)
    for jar in glob.glob(out + "/classes.jar") + glob.glob(out + "/libs/*.jar"):
        unpack(jar)
    if os.path.isdir(out + "/res"):
        res += ["-S", out + "/res"]
        for path in glob.glob(out + "/res/*/*.xml"):
            rewrite(path)
    if os.path.isfile(out + "/R.txt") and os.path.getsize(out + "/R.txt"):
        with open(out + "/AndroidManifest.xml", encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

os.makedirs("target/gen", exist_ok=True)
subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-S", "src/main/res", *res,
                "-I", FRAMEWORK, "-F", APK, "-J", "target/gen", "--extra-packages", ":".join(packages)], check=True)
os.remove("target/gen/com/sydalin/theta/R.java")

os.makedirs("target/test-classes/com/android/tools", exist_ok=True)
with open("target/test-classes/com/android/tools/test_config.properties", "w") as f:
    f.write(f"android_merged_manifest={MANIFEST}\nandroid_resource_apk={APK}\nandroid_custom_package=com.sydalin.theta\n")
