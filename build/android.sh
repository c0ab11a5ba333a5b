#!/usr/bin/env bash
# Android build steps that Maven runs through exec-maven-plugin (see pom.xml):
#   resources TARGET  unpack the AARs, make R.java and the resources apk with Debian's aapt
#   main TARGET       compile R.java (javac) and the app's Kotlin (kotlinc + kotlinx.android.synthetic)
#   test TARGET       compile the tests and the launcher; write Robolectric's test_config.properties
# TARGET is Maven's build directory.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$2
RES=$PWD/src/main/res
MANIFEST=$PWD/src/main/AndroidManifest.xml
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PKG=com.elmemex.cleaning

kotlinc() {
    java -Xmx2g -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
        -no-stdlib -no-reflect -jvm-target 1.8 -nowarn \
        -Xnullability-annotations=@android.annotation:ignore -Xnullability-annotations=@libcore.util:ignore \
        -Xplugin="$(ls "$T"/kotlinc/kotlin-android-extensions-*.jar)" \
        -P "plugin:org.jetbrains.kotlin.android:package=$PKG" \
        -P "plugin:org.jetbrains.kotlin.android:variant=main;$RES" "$@"
}

# android-all holds .kotlin_module files newer than kotlinc 1.7 reads: compile against a copy without them
android_all() {
    local jar
    jar=$(tr ':' '\n' < "$T/classpath-main.txt" | grep '/android-all-' | head -1)
    if [ ! -f "$T/android-all.jar" ]; then
        cp "$jar" "$T/android-all.jar"
        zip -q -d "$T/android-all.jar" 'META-INF/*.kotlin_module' >/dev/null || true
    fi
    echo "$T/android-all.jar"
}

main_cp() { tr ':' '\n' < "$T/classpath-main.txt" | grep -v '/android-all-' | paste -sd:; }

case "$1" in
resources)
    rm -rf "$T/aar-x" "$T/ids-res" "$T/generated-sources/r"
    mkdir -p "$T/aar-x" "$T/ids-res/values" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
    res_args=(-S "$RES")
    pkgs=(com.elmemex.app com.elmemex.base)
    for aar in "$T"/aar/*.aar; do
        name=$(basename "$aar" .aar)
        dir="$T/aar-x/$name"
        unzip -q -o "$aar" -d "$dir"
        if [[ $name == monitor-* || $name == espresso-idling-resource-* ]]; then   # test-only libraries
            unzip -q -o "$dir/classes.jar" -d "$T/test-classes"
            rm -f "$T"/test-classes/META-INF/*.kotlin_module
            continue
        fi
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null
        for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d "$T/classes" -x 'META-INF/*' 2>/dev/null; done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt1 reads neither <id name=".."/> nor format= on re-declared android: attrs
            find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
                -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"\s+(name="android:[^"]+")#<attr \1#g' {} +
            res_args+=(-S "$dir/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
    # every @id/ that a layout uses before it is declared (material's layouts do)
    {
        echo '<?xml version="1.0" encoding="utf-8"?><resources>'
        grep -rhoE '@id/[A-Za-z0-9_]+' "$RES" "$T"/aar-x/*/res 2>/dev/null | sed 's#@id/##' | sort -u |
            sed 's#.*#<item type="id" name="&"/>#'
        echo '</resources>'
    } > "$T/ids-res/values/ids.xml"
    res_args+=(-S "$T/ids-res")
    aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${res_args[@]}" -I "$FRAMEWORK" \
        -J "$T/generated-sources/r" -F "$T/resources.ap_" \
        --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$PKG" | paste -sd:)"
    ;;
main)
    find "$T/generated-sources/r" -name '*.java' > "$T/r-sources.txt"
    javac -nowarn -source 8 -target 8 -d "$T/classes" @"$T/r-sources.txt" 2>&1 | grep -v '^warning' || true
    find src/main/java stubs -name '*.kt' | grep -vE "${SKIP:-^$}" > "$T/kotlin-sources.txt"
    kotlinc -cp "$T/./classes:$(main_cp):$(android_all)" -d "$T/classes" @"$T/kotlin-sources.txt"
    ;;
test)
    test_cp=$(tr ':' '\n' < "$T/classpath-test.txt" | grep -v -e '/android-all-' -e 'test-parameter-injector' | paste -sd:)
    { find src/test/java src/launcher/java -name '*.kt' 2>/dev/null || true; } | grep -vE "${SKIP:-^$}" > "$T/kotlin-test-sources.txt"
    kotlinc -cp "$T/./test-classes:$T/classes:$test_cp:$(android_all)" -d "$T/test-classes" @"$T/kotlin-test-sources.txt"
    mkdir -p "$T/test-classes/com/android/tools"
    cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
    ;;
esac
