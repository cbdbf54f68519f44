#!/usr/bin/env python3
"""Writes the view-binding classes the code imports but src/main/java does not hold, from the layouts, as Android's
build does (AGP viewBinding): layout foo_bar -> FooBarBinding in the package the code imports it from.
usage: bindings.py ROOT OUT_DIR [BUILT_SRC]
With BUILT_SRC (the sources the build compiles), a binding is written only when the app's own view classes and
included bindings it names are built too.
Fields are the views with ids (camelCase), an <include> with id becomes the included layout's binding, a <merge>
root gives inflate(inflater, parent) and bind(parent), a <ViewStub> stays a ViewStub."""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

root, out = sys.argv[1], sys.argv[2]
built = sys.argv[3] if len(sys.argv) > 3 else None
src = os.path.join(root, "src", "main", "java")
res = os.path.join(root, "src", "main", "res")
ANDROID = "{http://schemas.android.com/apk/res/android}"
PLAIN = {"View": "android.view", "ViewStub": "android.view", "SurfaceView": "android.view",
         "TextureView": "android.view", "WebView": "android.webkit"}

def class_name(layout):
    return "".join(p[:1].upper() + p[1:] for p in layout.split("_") if p) + "Binding"

def field_name(view_id):
    parts = [p for p in view_id.split("_") if p]
    return parts[0] + "".join(p[:1].upper() + p[1:] for p in parts[1:])

def view_class(tag):
    if "." in tag:
        return tag
    return PLAIN.get(tag, "android.widget") + "." + tag

# Layouts (the first folder holding each name wins; "layout" sorts first) and the imports of binding classes.
layouts = {}
for folder in sorted(os.listdir(res)) if os.path.isdir(res) else []:
    if folder == "layout" or folder.startswith("layout-"):
        for name in sorted(os.listdir(os.path.join(res, folder))):
            if name.endswith(".xml"):
                layouts.setdefault(name[:-4], os.path.join(res, folder, name))
wanted = {}
for dirpath, _, names in os.walk(src):
    for name in names:
        if name.endswith((".kt", ".java")):
            text = open(os.path.join(dirpath, name), encoding="utf-8", errors="replace").read()
            for pkg, cls in re.findall(r"^import +([\w.]+)\.(\w+Binding)\b", text, re.M):
                wanted.setdefault(cls, set()).add(pkg)

def exists(pkg, cls):
    base = os.path.join(src, *pkg.split("."), cls)
    return os.path.isfile(base + ".java") or os.path.isfile(base + ".kt")

def available(fqcn):
    """False for a class of the app's own sources that the build leaves out."""
    if built is None or "." not in fqcn:
        return True
    pkg, cls = fqcn.rsplit(".", 1)
    if not exists(pkg, cls):
        return True
    base = os.path.join(built, *pkg.split("."), cls)
    return os.path.exists(base + ".java") or os.path.exists(base + ".kt")

def has_bind(pkg, cls):
    base = os.path.join(src, *pkg.split("."), cls + ".java")
    return not os.path.isfile(base) or re.search(r"static\s+\w+\s+bind\(", open(base, encoding="utf-8").read())

def parse(layout):
    tree = ET.parse(layouts[layout]).getroot()
    views = []
    def walk(node, is_root):
        view_id = node.get(ANDROID + "id", "")
        view_id = view_id.split("/", 1)[1] if "/" in view_id else ""
        if node.tag == "include":
            inc = node.get("layout", "").split("/", 1)[1]
            if view_id:
                views.append((view_id, None, inc))
            return
        if node.tag not in ("merge", "requestFocus", "tag", "fragment") and view_id and not is_root:
            views.append((view_id, view_class(node.tag), None))
        if node.tag != "ViewStub":
            for child in node:
                walk(child, False)
    walk(tree, True)
    root_id = tree.get(ANDROID + "id", "")
    root_id = root_id.split("/", 1)[1] if "/" in root_id else ""
    return tree.tag, root_id, views

jobs = [(pkg, cls) for cls, pkgs in wanted.items() for pkg in pkgs]
done = set()
shutil.rmtree(out, ignore_errors=True)
count = 0
written = {}  # (pkg, cls) -> (path, classes it names)
while jobs:
    pkg, cls = jobs.pop()
    if (pkg, cls) in done or exists(pkg, cls):
        continue
    done.add((pkg, cls))
    layout = next((l for l in layouts if class_name(l) == cls), None)
    if layout is None:
        continue
    tag, root_id, views = parse(layout)
    merge = tag == "merge"
    root_type = "android.view.View" if merge else view_class(tag)
    imports = {"android.view.LayoutInflater", "android.view.View", "android.view.ViewGroup",
               "androidx.annotation.NonNull", "androidx.annotation.Nullable", "androidx.viewbinding.ViewBinding",
               "androidx.viewbinding.ViewBindings", "fi.welnevik.R", root_type}
    fields = []  # (name, simple type, id, included layout)
    if root_id and not merge:
        fields.append((field_name(root_id), None, root_id, "root"))
    for view_id, vclass, inc in views:
        if inc:
            inc_cls = class_name(inc)
            inc_pkg = pkg if exists(pkg, inc_cls) or inc_cls not in wanted or pkg in wanted[inc_cls] else sorted(wanted[inc_cls])[0]
            if inc_pkg != pkg:
                imports.add(inc_pkg + "." + inc_cls)
            jobs.append((inc_pkg, inc_cls))
            if not has_bind(inc_pkg, inc_cls):
                imports.add("androidx.databinding.DataBindingUtil")
            fields.append((field_name(view_id), inc_cls, view_id, inc if has_bind(inc_pkg, inc_cls) else "@" + inc))
        else:
            imports.add(vclass)
            fields.append((field_name(view_id), vclass.rsplit(".", 1)[1], view_id, None))
    root_simple = root_type.rsplit(".", 1)[1]
    fields = [(n, root_simple if inc == "root" else t, i, inc) for n, t, i, inc in fields]
    simple_names = {}
    for imp in sorted(imports):
        simple_names.setdefault(imp.rsplit(".", 1)[1], imp)
    lines = [f"package {pkg};", ""]
    lines += [f"import {imp};" for imp in sorted(set(simple_names.values())) if imp.rsplit(".", 1)[0] not in (pkg, "java.lang")]
    lines += ["", f"public final class {cls} implements ViewBinding {{", "  @NonNull", f"  private final {root_simple} rootView;", ""]
    for name, typ, _, _ in fields:
        lines += ["  @NonNull", f"  public final {typ} {name};", ""]
    params = ", ".join([f"@NonNull {root_simple} rootView"] + [f"@NonNull {t} {n}" for n, t, _, _ in fields])
    lines += [f"  public {cls}({params}) {{", "    this.rootView = rootView;"]
    lines += [f"    this.{n} = {n};" for n, _, _, _ in fields]
    lines += ["  }", "", "  @Override", "  @NonNull", f"  public {root_simple} getRoot() {{", "    return rootView;", "  }", ""]
    if merge:
        lines += ["  @NonNull", f"  public static {cls} inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {{",
                  "    if (parent == null) {", '      throw new NullPointerException("parent");', "    }",
                  f"    inflater.inflate(R.layout.{layout}, parent);", "    return bind(parent);", "  }", ""]
    else:
        lines += ["  @NonNull", f"  public static {cls} inflate(@NonNull LayoutInflater inflater) {{",
                  "    return inflate(inflater, null, false);", "  }", "",
                  "  @NonNull", f"  public static {cls} inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,",
                  "      boolean attachToParent) {",
                  f"    View root = inflater.inflate(R.layout.{layout}, parent, false);",
                  "    if (attachToParent) {", "      parent.addView(root);", "    }", "    return bind(root);", "  }", ""]
    lines += ["  @NonNull", f"  public static {cls} bind(@NonNull View rootView) {{"]
    args = [f"({root_simple}) rootView" if not merge else "rootView"]
    body = []
    for name, typ, view_id, inc in fields:
        if inc == "root":
            args.append(f"({root_simple}) rootView")
            continue
        body.append(f"      id = R.id.{view_id};")
        if inc:
            body += [f"      View {name} = ViewBindings.findChildViewById(rootView, id);",
                     f"      if ({name} == null) {{", "        break missingId;", "      }",
                     f"      {typ} binding_{name} = " + (f"DataBindingUtil.bind({name});" if inc.startswith("@") else f"{typ}.bind({name});"), ""]
            args.append(f"binding_{name}")
        else:
            body += [f"      {typ} {name} = ViewBindings.findChildViewById(rootView, id);",
                     f"      if ({name} == null) {{", "        break missingId;", "      }", ""]
            args.append(name)
    if body:
        lines += ["    int id;", "    missingId: {"] + body
        lines += [f"      return new {cls}({', '.join(args)});", "    }",
                  "    String missingId = rootView.getResources().getResourceName(id);",
                  '    throw new NullPointerException("Missing required view with ID: ".concat(missingId));']
    else:
        lines += ["    if (rootView == null) {", '      throw new NullPointerException("rootView");', "    }",
                  f"    return new {cls}({', '.join(args)});"]
    lines += ["  }", "}"]
    path = os.path.join(out, *pkg.split("."), cls + ".java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w", encoding="utf-8").write("\n".join(lines) + "\n")
    written[(pkg, cls)] = (path, imports | {pkg + "." + t for _, t, _, inc in fields if inc and inc != "root"})
# Drop the bindings that name a class the build leaves out, then those that include a dropped one.
changed = True
while changed:
    changed = False
    for key, (path, names) in list(written.items()):
        if not all(available(n) or ".".join(n.rsplit(".", 1)) in {k[0] + "." + k[1] for k in written} for n in names):
            os.remove(path)
            del written[key]
            changed = True
print(f"bindings.py: {len(written)} view-binding classes written")
