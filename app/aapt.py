#!/usr/bin/env python3
"""Compiles the app's resources with Debian's aapt (as Android's build does with aapt2) into fi.welnevik.R, the
resource package TARGET/resources.ap_ that Robolectric loads, and one R class per library package.
usage: aapt.py ROOT TARGET AARS_DIR
The libraries' resources are copied first and rewritten where aapt 1 can't read what aapt2 wrote (macros, <id> tags,
fractions in dimens, attributes newer than the framework-res it compiles against, -v30+ folders, forward @id refs)."""
import os, re, shutil, subprocess, sys

root, target, aars = sys.argv[1], sys.argv[2], sys.argv[3]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
res_copy = os.path.join(target, "aar-res")
r_dir = os.path.join(target, "generated-sources", "r")
for d in (res_copy, r_dir):
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)

framework_attrs = None
def known_android_attrs():
    global framework_attrs
    if framework_attrs is None:
        out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
        framework_attrs = set(re.findall(r"android:attr/([A-Za-z0-9_]+):", out))
    return framework_attrs

def fix_values(text):
    macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'(<attr name="android:[A-Za-z]+") format="[^"]+"', r"\1", text)
    text = re.sub(r'<attr format="[^"]+" (name="android:[A-Za-z]+")', r"<attr \1", text)
    return text, macros

def drop_new_android_attrs(text):
    known = known_android_attrs()
    def check(m):
        return m.group(0) if m.group(1) in known else ""
    text = re.sub(r'<attr name="android:([A-Za-z]+)"\s*/>', check, text)
    text = re.sub(r'<item name="android:([A-Za-z]+)">[^<]*</item>', check, text)
    text = re.sub(r'\s+android:([A-Za-z]+)="[^"]*"', lambda m: m.group(0) if m.group(1) in known else "", text)
    return text

def copy_res(src, dst):
    all_macros = {}
    files = []
    for dirpath, _, names in os.walk(src):
        rel = os.path.relpath(dirpath, src)
        m = re.search(r"-v(\d+)", rel)
        if m and int(m.group(1)) > 29:
            continue
        for name in names:
            s = os.path.join(dirpath, name)
            d = os.path.join(dst, rel, name)
            os.makedirs(os.path.dirname(d), exist_ok=True)
            if name.endswith(".xml"):
                text = open(s, encoding="utf-8").read()
                if rel.startswith("values"):
                    text, macros = fix_values(text)
                    all_macros.update(macros)
                else:
                    text = text.replace('"@id/', '"@+id/')
                text = drop_new_android_attrs(text)
                files.append(d)
                open(d, "w", encoding="utf-8").write(text)
            else:
                shutil.copyfile(s, d)
    if all_macros:
        for d in files:
            text = open(d, encoding="utf-8").read()
            if "@macro/" in text:
                for _ in range(3):
                    text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: all_macros.get(m.group(1), m.group(0)), text)
                open(d, "w", encoding="utf-8").write(text)

def aar_package(aar_dir):
    text = open(os.path.join(aar_dir, "AndroidManifest.xml"), encoding="utf-8").read()
    return re.search(r'package="([^"]+)"', text).group(1)

# ExoPlayer 2's UI (the older player's) declares the same attributes as media3-ui with other formats: media3's stand.
SKIP_RES = ("com.google.android.exoplayer.exoplayer-ui-",)
libs = []
for name in sorted(os.listdir(aars)):
    d = os.path.join(aars, name)
    if os.path.isfile(os.path.join(d, "R.txt")) and os.path.isfile(os.path.join(d, "AndroidManifest.xml")):
        libs.append((name, d))
res_args = ["-S", os.path.join(root, "src", "main", "res")]
for name, d in libs:
    if name.startswith(SKIP_RES):
        continue
    if os.path.isdir(os.path.join(d, "res")) and os.listdir(os.path.join(d, "res")):
        copy_res(os.path.join(d, "res"), os.path.join(res_copy, name))
        res_args += ["-S", os.path.join(res_copy, name)]
assets = os.path.join(root, "src", "main", "assets")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(root, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK, *res_args,
       *(["-A", assets] if os.path.isdir(assets) else []),
       "-J", r_dir, "--output-text-symbols", target, "-F", os.path.join(target, "resources.ap_")]
result = subprocess.run(cmd, capture_output=True, text=True)
if result.returncode:
    sys.stderr.write(result.stderr)
    sys.exit(result.returncode)

# One R class per library package, holding that library's symbols with the app's final ids.
final = {}
for line in open(os.path.join(target, "R.txt")):
    kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
    final[(rtype, name)] = (kind, value)
written = set()
app_package = re.search(r'package="([^"]+)"', open(os.path.join(root, "src", "main", "AndroidManifest.xml")).read()).group(1)
for name, d in libs:
    pkg = aar_package(d)
    if pkg in written or pkg == app_package:
        continue
    written.add(pkg)
    by_type = {}
    for line in open(os.path.join(d, "R.txt")):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) < 4:
            continue
        kind, rtype, rname, value = parts
        kind2, value2 = final.get((rtype, rname), (kind, "{ }" if kind == "int[]" else "0"))
        modifiers = "public static" if rtype == "styleable" else "public static final"
        by_type.setdefault(rtype, []).append(f"    {modifiers} {kind2} {rname} = {value2};")
    out = [f"package {pkg};", "", "public final class R {"]
    for rtype, fields in sorted(by_type.items()):
        out.append(f"  public static final class {rtype} {{")
        out += fields
        out.append("  }")
    out.append("}")
    path = os.path.join(r_dir, *pkg.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w").write("\n".join(out) + "\n")
# The player library's own code imports its R under its package; its resources are the app's (--extra-packages).
app_r = open(os.path.join(r_dir, *app_package.split("."), "R.java")).read()
for pkg in ("se.tv4.nordicplayer",):
    path = os.path.join(r_dir, *pkg.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w").write(app_r.replace(f"package {app_package};", f"package {pkg};", 1))
print(f"aapt.py: resources compiled; R classes for {len(written)} library packages")
