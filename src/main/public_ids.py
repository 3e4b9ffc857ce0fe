#!/usr/bin/env python3
"""Build step: copies the app's resource folder to OUT_DIR and pins there, in values/public.xml,
the id that the committed R.java gives each resource that it or the libraries' folders define
(aapt takes those as overlays), so numeric ids keep their values.

usage: public_ids.py R.java OUT_DIR APP_RES_DIR [LIBRARY_RES_DIR ...]
"""
import os
import re
import shutil
import sys
import xml.etree.ElementTree as ET

VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
               "array": "array", "string-array": "array", "integer-array": "array",
               "plurals": "plurals", "bool": "bool", "integer": "integer", "attr": "attr"}


def read_r(path):
    ids, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def defined(res_dir):
    names = set()
    for folder in sorted(os.listdir(res_dir)):
        path = os.path.join(res_dir, folder)
        kind = folder.split("-")[0]
        for file in sorted(os.listdir(path)):
            full = os.path.join(path, file)
            if kind != "values":
                names.add((kind, file.split(".")[0]))
            if not file.endswith(".xml"):
                continue
            text = open(full, encoding="utf-8").read()
            names.update(("id", n) for n in re.findall(r"@\+id/(\w+)", text))
            if kind != "values":
                continue
            for element in ET.fromstring(text).iter():
                name = element.get("name")
                if name is None or element.tag == "declare-styleable":
                    continue
                if element.tag == "item" and element.get("type"):
                    names.add((element.get("type"), name))
                elif element.tag in VALUE_TYPES:
                    names.add((VALUE_TYPES[element.tag], name))
    return names


def main(r_java, out, *res_dirs):
    if os.path.isdir(out):
        shutil.rmtree(out)
    shutil.copytree(res_dirs[0], out)
    names = set()
    for res in res_dirs:
        names |= defined(res)
    ids = read_r(r_java)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for kind, name in sorted(names):
        key = (kind, name.replace(".", "_"))
        if key in ids:
            if kind == "id":
                lines.append('    <item type="id" name="%s"/>' % name)
            lines.append('    <public type="%s" name="%s" id="%s"/>' % (kind, name, ids[key]))
    lines.append("</resources>")
    os.makedirs(os.path.join(out, "values"), exist_ok=True)
    with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


if __name__ == "__main__":
    main(*sys.argv[1:])
