#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied to target/aars: their classes go into target/classes (so this module's jar
holds them all), their res/ into target/aar-res/<name>/res with the changes Debian's aapt 1 needs, and the list of
res folders and library packages into target/aar-res/dirs.txt and packages.txt (read by the app's aapt step)."""
import os, re, shutil, sys, zipfile, io

target = sys.argv[1]
aars, classes, resout = (os.path.join(target, d) for d in ('aars', 'classes', 'aar-res'))
shutil.rmtree(resout, ignore_errors=True)
os.makedirs(classes, exist_ok=True); os.makedirs(resout)
ANDROID_ATTRS_MISSING = {'lStar'}  # framework attributes that API 29's framework-res lacks

def extract_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as z:
        for n in z.namelist():
            if n.endswith('/') or n.startswith('META-INF/') and not (n.startswith('META-INF/services/') or n.endswith('.kotlin_module')):
                continue
            if n.endswith('.kotlin_module') and n.split('/')[-1].startswith(('java.', 'third_party.')):
                continue  # Play services internals, built by a newer Kotlin than ours; nothing here calls them
            p = os.path.join(classes, n); os.makedirs(os.path.dirname(p), exist_ok=True)
            with open(p, 'wb') as f: f.write(z.read(n))

def fix_values(text, macros):
    text = re.sub(r'<macro name="([^"]+)">([^<]*)</macro>\s*', '', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+)%</dimen>', r'<item type="dimen" format="fraction" name="\1">\2%</item>', text)
    for m, v in macros.items():
        text = text.replace('@macro/' + m, v)
    # framework attrs missing from API 29: drop in styles, rename inside declare-styleable
    for a in ANDROID_ATTRS_MISSING:
        text = re.sub(r'\s*<item name="android:%s">[^<]*</item>' % a, '', text)
        text = re.sub(r'<attr name="android:%s"\s*/>' % a, '<attr name="android_%s" format="float"/>' % a, text)
    # dedupe attrs inside each declare-styleable; drop format= on android: attrs
    def dedupe(m):
        seen = set(); out = []
        for line in m.group(0).split('\n'):
            am = re.search(r'<attr (?:format="[^"]*" )?name="([^"]+)"', line)
            if am and line.strip().endswith('/>'):
                if am.group(1) in seen: continue
                seen.add(am.group(1))
            out.append(line)
        return '\n'.join(out)
    text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, text, flags=re.S)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    return text

dirs, pkgs = [], []
for aar in sorted(os.listdir(aars)):
    if not aar.endswith('.aar'): continue
    name = aar[:-4]
    with zipfile.ZipFile(os.path.join(aars, aar)) as z:
        names = z.namelist()
        for n in names:
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                extract_jar(z.read(n))
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        manifest = z.read('AndroidManifest.xml').decode() if 'AndroidManifest.xml' in names else ''
        pm = re.search(r'package="([^"]+)"', manifest)
        if not res or not pm: continue
        macros = {}
        for n in res:
            if n.startswith('res/values'):
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(n).decode('utf-8')):
                    macros[m.group(1)] = m.group(2)
        base = os.path.join(resout, name)
        for n in res:
            folder = n.split('/')[1]
            q = re.search(r'-v(\d+)$', folder)
            if q and int(q.group(1)) >= 30: continue
            data = z.read(n)
            if n.endswith('.xml'):
                t = data.decode('utf-8')
                if folder.startswith('values'):
                    t = fix_values(t, macros)
                else:
                    for a in ANDROID_ATTRS_MISSING:
                        t = re.sub(r'\s*android:%s="[^"]*"' % a, '', t)
                    t = t.replace('"@id/', '"@+id/')
                    for m, v in macros.items():
                        t = t.replace('@macro/' + m, v)
                data = t.encode('utf-8')
            p = os.path.join(base, n); os.makedirs(os.path.dirname(p), exist_ok=True)
            with open(p, 'wb') as f: f.write(data)
        dirs.append(os.path.join(base, 'res')); pkgs.append(pm.group(1))
with open(os.path.join(resout, 'dirs.txt'), 'w') as f: f.write('\n'.join(dirs) + '\n')
with open(os.path.join(resout, 'packages.txt'), 'w') as f: f.write(':'.join(sorted(set(pkgs))) + '\n')
