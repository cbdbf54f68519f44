#!/usr/bin/env python3
"""Lays out the sources the build compiles: every file under ROOT/src/main/java (and under ROOT/stubs/src/app/java, the
stand-ins for missing parts of SDKs whose own sources stand in src/main/java and that use them) except those that ROOT/left-out.txt
names (one path per line, then ' # ' and why), as symbolic links under OUT. usage: sources.py ROOT OUT [INCLUDE]
INCLUDE, if given, is a file of paths to build although left-out.txt names them (for trying files before they come in)."""
import os, shutil, sys

root, out = sys.argv[1], sys.argv[2]
left_out = set()
with open(os.path.join(root, "left-out.txt")) as f:
    for line in f:
        path = line.split(" # ")[0].strip()
        if path and not path.startswith("#"):
            left_out.add(path)
if len(sys.argv) > 3 and sys.argv[3]:
    with open(sys.argv[3]) as f:
        left_out -= {line.split(" # ")[0].strip() for line in f}
if os.path.isdir(out):
    shutil.rmtree(out)
count = 0
for src in (os.path.join(root, "src", "main", "java"), os.path.join(root, "stubs", "src", "app", "java")):
    for dirpath, _, names in os.walk(src):
        for name in names:
            if not name.endswith((".kt", ".java")):
                continue
            full = os.path.join(dirpath, name)
            rel = os.path.relpath(full, root)
            if rel in left_out:
                continue
            link = os.path.join(out, os.path.relpath(full, src))
            os.makedirs(os.path.dirname(link), exist_ok=True)
            os.symlink(os.path.abspath(full), link)
            count += 1
print(f"sources.py: {count} source files built, {len(left_out)} left out")
