#!/usr/bin/env python3
"""Developer helper: grows the compiler exclude list in pom.xml until the rest compiles.
Usage: build/fixpoint-excludes.py  (reads/writes the BEGIN/END block of pom.xml)."""
import re, subprocess, sys
POM = 'pom.xml'
def read():
    s = open(POM).read()
    m = re.search(r'(<!-- BEGIN[^>]*-->\n)(.*?)([ \t]*<!-- END -->)', s, re.S)
    return s, m, set(re.findall(r'<exclude>([^<]+)</exclude>', m.group(2)))
def write(ex):
    s, m, _ = read()
    body = ''.join('            <exclude>%s</exclude>\n' % e for e in sorted(ex))
    s = s[:m.start(2)] + body + s[m.end(2):]
    open(POM, 'w').write(s)
while True:
    r = subprocess.run(['mvn', '-B', '-o', '-q', 'compile'], capture_output=True, text=True)
    out = r.stdout + r.stderr
    bad = set(re.findall(r'/src/main/java/([^:\s]+\.java)', out))
    _, _, ex = read()
    new = bad - ex
    print('errors in', len(bad), 'files; new', len(new), file=sys.stderr)
    if r.returncode == 0: break
    if not new:
        print(out[-3000:]); sys.exit(1)
    write(ex | new)
