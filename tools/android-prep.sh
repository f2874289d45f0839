#!/bin/sh
# Run by exec-maven-plugin (phase generate-sources) in the project's base directory.
# 1. AAR dependencies, copied by maven-dependency-plugin to target/aar/<scope>/*.aar:
#    classes.jar (and libs/*.jar) of each is unpacked into target/test-classes for
#    scope test, else into target/classes (so javac and surefire both see them).
# 2. aapt: R.java into target/generated-sources/aapt (added as a source root by
#    build-helper-maven-plugin); resources + assets into target/aapt/resources.ap_,
#    which Robolectric loads through com/android/tools/test_config.properties.
set -eu
for dir in target/aar/*/; do
  [ -d "$dir" ] || continue
  case "$dir" in */test/) out=target/test-classes ;; *) out=target/classes ;; esac
  mkdir -p "$out"
  for aar in "$dir"*.aar; do
    rm -rf target/aar/x && mkdir -p target/aar/x
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' -d target/aar/x 2>/dev/null || true
    for jar in target/aar/x/classes.jar target/aar/x/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
  done
done
assets=
[ -d src/main/assets ] && assets="-A src/main/assets"
mkdir -p target/generated-sources/aapt target/aapt
aapt package -f -m \
  -M src/main/AndroidManifest.xml -S src/main/res $assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/aapt -F target/aapt/resources.ap_ \
  --extra-packages com.faceunity:org.zywx.wbpalmstar.widgetone.uex:com.zaltavex.wbpalmstar.widgetone.bethuneDoctor:cn.org.bjca.signet.component.core.demo
