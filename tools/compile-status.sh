#!/usr/bin/env bash
# Development aid: finds which source files compile today. Makes R with aapt into OUT, then compiles
# src/main/java and stubs/java with javac, dropping the files with errors round by round until the rest
# compiles. Prints OUT/errors-round1.log (every error of the first round), OUT/built.txt, OUT/left-out.txt.
# With --write it also rewrites the pom's <excludes> list and the README's "Not yet built" list.
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=${1:-target/status}; WRITE=${2:-}
if [ ! -f target/cp.txt ] || [ ! -d target/aar ]; then
  mvn -q -B generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null || exit 1
fi
rm -rf "$OUT"; mkdir -p "$OUT/r" "$OUT/classes"
res=() pkgs=()
for d in target/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$OUT/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  > "$OUT/aapt.log" 2>&1 || { cat "$OUT/aapt.log"; exit 1; }
CP="$(cat target/cp.txt):target/classes"
find src/main/java stubs/java -name '*.java' 2>/dev/null | sort > "$OUT/all.txt"
cp "$OUT/all.txt" "$OUT/built.txt"
for i in $(seq 1 60); do
  rm -rf "$OUT/classes"; mkdir "$OUT/classes"
  javac -nowarn -proc:none -implicit:none -Xmaxerrs 100000 -encoding UTF-8 --release 17 -sourcepath "" -cp "$CP" \
    -d "$OUT/classes" $(find "$OUT/r" -name '*.java') $(cat "$OUT/built.txt") > "$OUT/javac.log" 2>&1
  [ "$i" = 1 ] && cp "$OUT/javac.log" "$OUT/errors-round1.log"
  grep -oE "^(src/main/java|stubs/java)/[^:]+\.java" "$OUT/javac.log" | sort -u > "$OUT/bad.txt"
  [ -s "$OUT/bad.txt" ] || break
  grep -vxF -f "$OUT/bad.txt" "$OUT/built.txt" > "$OUT/next.txt"; mv "$OUT/next.txt" "$OUT/built.txt"
done
grep -vxF -f "$OUT/built.txt" "$OUT/all.txt" > "$OUT/left-out.txt"
# Tests: those that do not compile against the built classes are left out too.
find src/test/java -name '*.java' 2>/dev/null | sort > "$OUT/tests-all.txt"
cp "$OUT/tests-all.txt" "$OUT/tests-built.txt"
for i in $(seq 1 30); do
  [ -s "$OUT/tests-built.txt" ] || break
  rm -rf "$OUT/test-classes"; mkdir "$OUT/test-classes"
  javac -nowarn -proc:none -implicit:none -Xmaxerrs 100000 -encoding UTF-8 --release 17 -sourcepath "" \
    -cp "$OUT/classes:$CP" -d "$OUT/test-classes" $(cat "$OUT/tests-built.txt") > "$OUT/javac-tests.log" 2>&1
  grep -oE "^src/test/java/[^:]+\.java" "$OUT/javac-tests.log" | sort -u > "$OUT/bad.txt"
  [ -s "$OUT/bad.txt" ] || break
  grep -vxF -f "$OUT/bad.txt" "$OUT/tests-built.txt" > "$OUT/next.txt"; mv "$OUT/next.txt" "$OUT/tests-built.txt"
done
grep -vxF -f "$OUT/tests-built.txt" "$OUT/tests-all.txt" > "$OUT/tests-left-out.txt"
echo "built: $(wc -l < "$OUT/built.txt")  left out: $(wc -l < "$OUT/left-out.txt")  tests left out: $(wc -l < "$OUT/tests-left-out.txt")  (errors: $OUT/errors-round1.log)"
if [ "$WRITE" = --write ]; then
  python3 - "$OUT/left-out.txt" "$OUT/tests-left-out.txt" <<'PY'
import re, sys
files = [l.strip() for l in open(sys.argv[1]) if l.strip()]
tests = [re.sub(r'^src/test/java/', '', l.strip()) for l in open(sys.argv[2]) if l.strip()]
rel = [re.sub(r'^(src/main/java|stubs/java)/', '', f) for f in files]
pom = open('pom.xml').read()
body = ''.join(f'            <exclude>{r}</exclude>\n' for r in rel)
pom = re.sub(r'(<excludes>\n)(.*?)(\s*</excludes>)', lambda m: m.group(1) + body + '          </excludes>', pom, flags=re.S)
tbody = ''.join(f'            <testExclude>{r}</testExclude>\n' for r in tests)
pom = re.sub(r'(<testExcludes>\n)(.*?)(\s*</testExcludes>)', lambda m: m.group(1) + tbody + '          </testExcludes>', pom, flags=re.S)
open('pom.xml', 'w').write(pom)
readme = open('README.md').read()
lst = ''.join(f'- `{f}`\n' for f in files) or '- none\n'
readme = re.sub(r'(## Not yet built\n\n(?:.*\n\n)?)(?:- .*\n)*', lambda m: m.group(1) + lst, readme)
open('README.md', 'w').write(readme)
PY
fi
