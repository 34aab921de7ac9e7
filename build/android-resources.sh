#!/bin/bash
# Build step for Maven (generate-sources): lays out the sources in the build, puts the classes of every AAR on the class path,
# compiles the app's resources with the AARs' through Debian's aapt, and writes R for the app
# and for each library package, plus Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP_PKG=com.sellara.runningdiary
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FRAMEWORK ]; then
  if [ "$(id -u)" = 0 ]; then apt-get install -y aapt android-framework-res >/dev/null; fi
fi

extract() { # $1 = folder of AARs, $2 = class output folder, $3 = folder of unpacked AARs
  local sig="$3/.signature" now
  now=$(ls -l "$1" 2>/dev/null | md5sum)
  if [ -f "$sig" ] && [ "$(cat "$sig")" = "$now" ]; then return; fi
  rm -rf "$3"; mkdir -p "$3" "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local d="$3/$(basename "$aar" .aar)"
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/MANIFEST.MF'
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF'; done
  done
  echo "$now" > "$sig"
}
# The sources that are in the build: src/main/java less the files named in $1.
rm -rf $T/included-src; cp -rs "$PWD/src/main/java" $T/included-src
for f in ${1:-}; do rm -f "$T/included-src/$f"; done

extract $T/aar-files/main $T/classes $T/aars
extract $T/aar-files/test $T/test-classes $T/test-aars

# Copies of the AARs' res with the syntax aapt 1 rejects rewritten.
rm -rf $T/aar-res; mkdir -p $T/aar-res
RES_ARGS=(-S src/main/res)
for d in $T/aars/*/; do
  [ -d "$d/res" ] || continue
  n=$(basename "$d"); cp -r "$d/res" $T/aar-res/$n
  find $T/aar-res/$n -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#"@id/#"@+id/#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+)%</dimen>#<item type="dimen" format="fraction" name="\1">\2%</item>#g'
  find $T/aar-res/$n/values* -name '*.xml' -print0 2>/dev/null | xargs -0 -r perl -0pi -e \
    's#(<declare-styleable.*?</declare-styleable>)#my $s=$1; $s=~s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; $s=~s/<attr\s+format="[^"]*"\s+(name="android:)/<attr $1/g; $s#gse'
  RES_ARGS+=(-S $T/aar-res/$n)
done

mkdir -p $T/generated-sources/aapt $T/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/aapt --output-text-symbols $T/aapt -F $T/aapt/resources.ap_

# R for each library package, from its R.txt names and the app's values.
python3 - "$T" "$APP_PKG" <<'PY'
import os, re, sys, glob
t, app = sys.argv[1], sys.argv[2]
values = {}
for line in open(os.path.join(t, 'aapt', 'R.txt')):
    kind, typ, name, val = line.rstrip('\n').split(' ', 3)
    values[(typ, name)] = (kind, val)
done = {app}
for d in sorted(glob.glob(os.path.join(t, 'aars', '*'))):
    rtxt, man = os.path.join(d, 'R.txt'), os.path.join(d, 'AndroidManifest.xml')
    if not (os.path.exists(rtxt) and os.path.getsize(rtxt) and os.path.exists(man)): continue
    pkg = re.search(r'package="([^"]+)"', open(man).read()).group(1)
    if pkg in done: continue
    done.add(pkg)
    types = {}
    for line in open(rtxt):
        parts = line.split(' ', 3)
        if len(parts) < 3: continue
        typ, name = parts[1], parts[2]
        if (typ, name) in values: types.setdefault(typ, set()).add(name)
    out = os.path.join(t, 'generated-sources', 'aapt', *pkg.split('.'))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % pkg)
        for typ in sorted(types):
            f.write('  public static final class %s {\n' % typ)
            for name in sorted(types[typ]):
                kind, val = values[(typ, name)]
                if kind == 'int[]':
                    f.write('    public static final int[] %s = %s;\n' % (name, val))
                else:
                    f.write('    public static final int %s = %s;\n' % (name, val))
            f.write('  }\n')
        f.write('}\n')
PY

mkdir -p $T/generated-test-resources/aapt/com/android/tools
cat > $T/generated-test-resources/aapt/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/aapt/resources.ap_
android_custom_package=$APP_PKG
P
