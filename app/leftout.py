#!/usr/bin/env python3
"""Recomputes left-out.txt: keeps its pinned lines (those whose reason does not start "does not compile yet"), compiles
the app, appends every source file that has errors with its first one, and repeats until the app compiles.
usage: python3 app/leftout.py [ROOT]   (run it in a tree nobody else is editing)"""
import os, re, shutil, subprocess, sys

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
os.chdir(root)
if not os.path.isdir("libs/target/aars"):
    subprocess.run(["mvn", "-B", "-q", "install", "-DskipTests", "-pl", "libs,libs-test,stubs,stubs/gateway,stubs/rest"], check=True)
AUTO = " # does not compile yet"
pinned = [l for l in open("left-out.txt") if l.strip() and AUTO not in l]
open("left-out.txt", "w").write("".join(pinned))
for _ in range(40):
    # classes of an earlier round (Kotlin's, when javac then failed) must not stand in for files left out since
    shutil.rmtree("app/target/classes", ignore_errors=True)
    r = subprocess.run(["mvn", "-B", "-o", "compile", "-pl", "app"], capture_output=True, text=True)
    out = r.stdout + r.stderr
    if r.returncode == 0:
        break
    errs = {}
    for m in re.finditer(r"\[ERROR\] file://" + root + r"/app/target/src/(\S+?):(\d+):\d+ (.*)", out):
        errs.setdefault(m.group(1), (m.group(2), m.group(3)))
    for m in re.finditer(r"\[ERROR\] " + root + r"/app/target/src/(\S+?\.java):\[(\d+),\d+\] (.*)", out):
        errs.setdefault(m.group(1), (m.group(2), m.group(3)))
    if not errs:
        sys.exit("the build fails outside the source files:\n" + "\n".join(l for l in out.splitlines() if "ERROR" in l)[:4000])
    with open("left-out.txt", "a") as f:
        for path, (line, msg) in sorted(errs.items()):
            real = os.path.relpath(os.path.realpath(os.path.join(root, "app/target/src", path)), root)
            f.write(f"{real}{AUTO}: {msg.strip().replace('#', '')[:110]} (line {line})\n")
    print(f"{len(errs)} more files left out", flush=True)
lines = sorted(set(open("left-out.txt")))
open("left-out.txt", "w").write("".join(lines))
