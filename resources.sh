#!/usr/bin/env bash
# Run by pom.xml in generate-sources: unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path (test-scope ones on the test class path) and makes every R.java and
# target/resources.apk in one aapt run.
set -e
cd target
mkdir -p classes test-classes generated-sources/r
for aar in aar/*/*.aar; do
  mkdir -p "${aar%.aar}"
  (cd "${aar%.aar}" && jar xf "$OLDPWD/$aar")
done
for scope in main:classes test:test-classes; do
  for jar in aar/${scope%:*}/*/classes.jar aar/${scope%:*}/*/libs/*.jar; do
    [ -f "$jar" ] && (cd "${scope#*:}" && jar xf "$OLDPWD/$jar")
  done
done
resources=()
for res in aar/main/*/res; do resources+=(-S "$res"); done
packages=$(grep -ho 'package="[^"]*"' aar/main/*/AndroidManifest.xml | cut -d'"' -f2 | paste -sd:)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.apk \
  -S ../src/main/res "${resources[@]}" --extra-packages "$packages"
