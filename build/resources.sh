#!/usr/bin/env bash
# Runs in Maven's generate-sources phase. Unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes on the class path (target/classes), links the app's resources
# with theirs through Debian's aapt into target/babynoise.ap_ (which Robolectric loads) and writes
# R for the app and for each package whose code reads its own R.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
gen=target/generated-sources/r
mkdir -p target/classes target/aar "$gen"

libraries=()
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            unzip -qo "$jar" -d target/classes
        done
        rm -f target/classes/module-info.class
        if [ -d "$dir/res" ]; then
            # aapt 10 (API 29) reads neither the newer folders nor these forms of the libraries'.
            rm -rf "$dir"/res/*-v3[1-9]* "$dir"/res/*-v[4-9][0-9]*
            find "$dir/res" -name '*.xml' -exec sed -i -E \
                -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#' \
                -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" name="\1">\2</item>#' \
                -e 's#(<attr name="android:[^"]+") format="[^"]+"#\1#g' \
                -e 's#<attr format="[^"]+" name="android:#<attr name="android:#g' {} +
            find "$dir"/res/layout* -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
    fi
    [ -d "$dir/res" ] && libraries+=(-S "$dir/res")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${libraries[@]}" -J "$gen" -F target/babynoise.ap_

# The app's R is the one R with every field; each other package's R inherits it.
app_r=$gen/pl/lanveren/babynoise/R.java
sed -i 's/public static final class/public static class/' "$app_r"
kinds=$(grep -o 'public static class [A-Za-z_]*' "$app_r" | cut -d' ' -f4)
# SwitchingFactory (app.analytics) reads appcompat's colours through its own package's R.
packages=(app.analytics)
for dir in target/aar/*/; do
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -aF "${package//.//}/R\$" > /dev/null; then
        packages+=("$package")
    fi
done
for package in "${packages[@]}"; do
    mkdir -p "$gen/${package//.//}"
    {
        echo "package $package;"
        echo "public final class R {"
        for kind in $kinds; do
            echo "    public static final class $kind extends pl.lanveren.babynoise.R.$kind {}"
        done
        echo "}"
    } > "$gen/${package//.//}/R.java"
done
