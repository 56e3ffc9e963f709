#!/usr/bin/env python3
"""Developer helper: rewrites README.md's 'Files not yet in the build' section from pom.xml's exclude list,
grouped by package. Reasons per group come from build/exclude-reasons.txt (prefix<TAB>reason)."""
import re, collections, os
pom = open('pom.xml').read()
ex = re.findall(r'<exclude>([^<]+)</exclude>', pom)
reasons = []
if os.path.exists('build/exclude-reasons.txt'):
    for line in open('build/exclude-reasons.txt', encoding='utf-8'):
        if '\t' in line:
            p, r = line.rstrip('\n').split('\t', 1); reasons.append((p, r))
groups = collections.OrderedDict()
for e in sorted(ex):
    r = next((r for p, r in sorted(reasons, key=lambda x: -len(x[0])) if e.startswith(p)), 'does not compile yet: it needs classes that later issues add')
    groups.setdefault(r, []).append(e)
out = ['## Files not yet in the build', '',
       'The compiler plugin in pom.xml excludes these first-commit files (%d of 464); each line says why.' % len(ex), '']
for r, files in groups.items():
    out.append('- %s:' % r)
    pk = collections.OrderedDict()
    for f in files:
        d, n = f.rsplit('/', 1) if '/' in f else ('', f)
        pk.setdefault(d, []).append(n[:-5])
    for d, ns in pk.items():
        out.append('  - `%s`: %s' % (d.replace('/', '.'), ', '.join(ns)))
out.append('')
s = open('README.md', encoding='utf-8').read()
s = re.sub(r'## Files not yet in the build\n.*?(?=\n## |\Z)', '\n'.join(out), s, flags=re.S)
open('README.md', 'w', encoding='utf-8').write(s)
