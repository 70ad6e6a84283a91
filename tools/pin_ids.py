#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: one table of resource ids.

Every resource that src/main/res defines and that a committed R class names gets that class's id
(common.R wins where two disagree), and the 88 attrs of com.lenovo.magicplus.ResourceIds keep
their ids in order, so the committed R classes stay true. Run it after adding resources:
    python3 tools/pin_ids.py
"""
import os, re, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
JAVA = os.path.join(ROOT, 'src/main/java')
RES = os.path.join(ROOT, 'src/main/res')
# committed R classes, the one that wins first
R_CLASSES = ['com/lenovo/leos/appstore/common/R.java', 'com/lenovo/leos/appstore/badboy/R.java',
             'com/lenovo/leos/appstore/wallpaper/R.java', 'com/lenovo/leos/appstore/pctools/R.java',
             'com/lenovo/leos/appstore/download/R.java', 'com/lenovo/leos/appstore/util/R.java']


def attr_table():
    """The 88 attrs of ResourceIds.Styleable: id -> name, in id order."""
    text = open(os.path.join(JAVA, 'com/lenovo/magicplus/ResourceIds.java')).read()
    arrays = {m.group(1): [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
              for m in re.finditer(r'int\[\]\s+(\w+)\s*=\s*\{([^}]*)\}', text)}
    names = {}
    for m in re.finditer(r'R\.attr#(\w+)\}[^/]*?\{@link #(\w+)\}.*?int\s+(\w+)\s*=\s*(\d+);', text, re.S):
        attr, array, const, index = m.group(1), m.group(2), m.group(3), int(m.group(4))
        names[arrays[array][index]] = attr
    return dict(sorted(names.items()))


def committed_ids():
    table, used = {}, set()
    for rel in R_CLASSES:
        kind = None
        for line in open(os.path.join(JAVA, rel)):
            m = re.search(r'class (\w+)', line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r'(?:int\s+)?(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
            if m and kind not in (None, 'styleable'):
                key, value = (kind, m.group(1)), int(m.group(2), 0)
                if key not in table and value not in used:
                    table[key] = value
                    used.add(value)
    return table


def defined_resources():
    """(type, name) of every resource res/ defines, and the ids only layouts define (@+id)."""
    found, layout_ids = set(), set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, name)
            text = open(path, encoding='utf-8', errors='replace').read() if name.endswith('.xml') else ''
            if kind == 'values':
                if name == 'public.xml':
                    continue
                for tag, res in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|bool|'
                                           r'integer|attr|plurals|item|drawable)\s[^>]*?name="([^"]+)"', text):
                    t = {'string-array': 'array', 'integer-array': 'array', 'plurals': 'plurals'}.get(tag, tag)
                    if tag == 'item':
                        m = re.search(r'<item\s[^>]*?name="%s"[^>]*type="(\w+)"|<item\s[^>]*type="(\w+)"[^>]*name="%s"'
                                      % (re.escape(res), re.escape(res)), text)
                        if not m:
                            continue
                        t = m.group(1) or m.group(2)
                    found.add((t, res.replace('.', '_')))
            else:
                found.add((kind, name.split('.')[0]))
            for res in re.findall(r'@\+id/(\w+)', text):
                layout_ids.add(res)
    return found, layout_ids - {name for kind, name in found if kind == 'id'}


def main():
    attrs = attr_table()
    if len(attrs) != 88:
        sys.exit('ResourceIds: %d attrs found, 88 expected' % len(attrs))
    table = committed_ids()
    lines = ['<?xml version="1.0" encoding="utf-8"?>',
             '<!-- Written by tools/pin_ids.py from the committed R classes: do not edit by hand. -->',
             '<resources>']
    lines += ['    <public type="attr" name="%s" id="0x%08x" />' % (n, i) for i, n in attrs.items()]
    found, layout_ids = defined_resources()
    # aapt pins only ids that values declare: declare here those that only layouts define
    for name in sorted(layout_ids):
        if ('id', name) in table:
            lines.append('    <item type="id" name="%s" />' % name)
    for kind, name in sorted(found | {('id', name) for name in layout_ids}):
        if kind != 'attr' and (kind, name) in table:
            lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, name, table[(kind, name)]))
    lines.append('</resources>')
    with open(os.path.join(RES, 'values/public.xml'), 'w') as f:
        f.write('\n'.join(lines) + '\n')


if __name__ == '__main__':
    main()
