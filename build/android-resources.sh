#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes onto the class path) and compiles the app's resources
# together with theirs into one resource table with Debian's aapt; only the libraries' R classes are
# generated, the app's hand-written R.java is compiled as it is.
set -euo pipefail
export LC_ALL=C
cd "$(dirname "$0")/.."
T=target; GEN=$T/generated-sources/aapt
rm -rf "$T/aar/x" "$GEN"; mkdir -p "$T/aar/x" "$GEN" "$T/aapt" "$T/classes" "$T/test-classes" "$T/tmp"
res=(); pkgs=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in "$T/aar/$kind"/*.aar; do
    name=$(basename "$aar" .aar)
    [ $kind = test ] && [ -e "$T/aar/main/$name.aar" ] && continue
    d=$T/aar/x/$name; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ $kind = main ] && [ -d "$d/res" ]; then
      # aapt1 does not know the <id name=".."/> shorthand
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/aapt/resources.ap_"
# a pin missed in public.xml shows as an id that differs from R.java's
app=$GEN/com/ralmerix/inverter/R.java
python3 - "$app" src/main/java/com/ralmerix/inverter/R.java <<'PY'
import re, sys
def ids(path):
    out, cls = {}, None
    for line in open(path):
        m = re.search(r'class (\w+)', line)
        if m: cls = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and cls: out[(cls, m.group(1))] = int(m.group(2), 0)
    return out
gen, given = ids(sys.argv[1]), ids(sys.argv[2])
bad = [f"R.{c}.{n}: aapt {gen[(c, n)]:#x}, R.java {given[(c, n)]:#x}" for c, n in gen if (c, n) in given and gen[(c, n)] != given[(c, n)]]
if bad: sys.exit("resource ids not pinned:\n" + "\n".join(bad))
PY
mv "$app" "$T/aapt/R-app.java"
