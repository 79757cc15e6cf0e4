#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied to target/aars and makes R and the resource table with aapt.

classes.jar (and libs/*.jar) of each AAR go into target/classes, its res/ and manifest into
target/aar/<name>/.  Debian's aapt links against an API 29 framework-res.apk, so resource
qualifiers newer than v29 and android attributes that it lacks are left out of the AAR copies,
and `<id name="x"/>` is rewritten as `<item name="x" type="id"/>`, which this aapt reads.
"""
import os, re, shutil, subprocess, sys, zipfile

framework = sys.argv[1]
target = "target"
aars = os.path.join(target, "aars")
out_classes = os.path.join(target, "classes")
out_aar = os.path.join(target, "aar")
os.makedirs(out_classes, exist_ok=True)

cache = os.path.join(target, "framework-attrs.txt")
if not os.path.exists(cache):
    dump = subprocess.run(["aapt", "dump", "resources", framework], capture_output=True, text=True).stdout
    names = sorted(set(re.findall(r"android:attr/(\w+): flags=0x4", dump)))
    with open(cache, "w") as f:
        f.write("\n".join(names))
known = set(open(cache).read().split())

NEW_QUALIFIER = re.compile(r"-v(\d+)$")

def unknown(name):
    return name not in known

def fix_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item name="\1" type="id"/>', text)
    text = re.sub(r'<dimen name="(\w+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    def drop(m):
        return "" if unknown(m.group(1)) else m.group(0)
    text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:\w+)"\s*/>', r'<attr name="\1"/>', text)
    text = re.sub(r'<attr\s+name="android:(\w+)"\s*/>', drop, text)
    text = re.sub(r'<attr\s+name="android:(\w+)"[^>/]*>.*?</attr>', drop, text, flags=re.S)
    text = re.sub(r'<item\s+name="android:(\w+)"\s*>.*?</item>', drop, text, flags=re.S)
    text = re.sub(r'<item\s+name="[^"]+"\s*>\s*\?android:attr/(\w+)\s*</item>', drop, text)
    return text

def fix_other(text):
    def drop(m):
        return "" if unknown(m.group(1)) else m.group(0)
    text = re.sub(r'"@id/', '"@+id/', text)
    return re.sub(r'\s+android:(\w+)="[^"]*"', drop, text)

packages = []
res_dirs = []
for aar in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
    if not aar.endswith(".aar"):
        continue
    name = aar[:-4]
    dest = os.path.join(out_aar, name)
    stamp = os.path.join(dest, ".done")
    with zipfile.ZipFile(os.path.join(aars, aar)) as z:
        if not os.path.exists(stamp):
            shutil.rmtree(dest, ignore_errors=True)
            os.makedirs(dest)
            for entry in z.namelist():
                if entry == "AndroidManifest.xml" or (entry.startswith("res/") and not entry.endswith("/")):
                    parts = entry.split("/")
                    if len(parts) > 2:
                        m = NEW_QUALIFIER.search(parts[1])
                        if m and int(m.group(1)) > 29:
                            continue
                    path = os.path.join(dest, entry)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    data = z.read(entry)
                    if entry.endswith(".xml") and entry.startswith("res/"):
                        text = data.decode("utf-8")
                        text = fix_values(text) if parts[1].startswith("values") else fix_other(text)
                        data = text.encode("utf-8")
                    with open(path, "wb") as f:
                        f.write(data)
                elif entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    jar = os.path.join(dest, entry.replace("/", "_"))
                    with open(jar, "wb") as f:
                        f.write(z.read(entry))
                    with zipfile.ZipFile(jar) as cj:
                        for c in cj.namelist():
                            if c.endswith("/") or c.startswith("META-INF/versions/") or c == "module-info.class":
                                continue
                            p = os.path.join(out_classes, c)
                            os.makedirs(os.path.dirname(p), exist_ok=True)
                            with open(p, "wb") as f:
                                f.write(cj.read(c))
            open(stamp, "w").close()
    manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    if os.path.isdir(os.path.join(dest, "res")):
        res_dirs.append(os.path.join(dest, "res"))

# R classes of packages that the code imports but that ship no resources here carry the app's own.
packages += ["com.baidu.ocr.ui", "com.umeng.umzid", "app"]
gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
for r in res_dirs:
    cmd += ["-S", r]
if os.path.isdir("src/main/assets"):
    cmd += ["-A", "src/main/assets"]
cmd += ["-I", framework, "--extra-packages", ":".join(sorted(set(packages))),
        "-J", gen, "-F", os.path.join(target, "resources.ap_")]
subprocess.run(cmd, check=True)
