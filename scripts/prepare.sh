#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# runs Debian's aapt over the app's and the AARs' res (R.java + resources.ap_ for Robolectric),
# and writes the host file and keystore that point the app's hosts at the stand-in server.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  unzip -qo "$a" -d "$d"
  case "$(basename "$a")" in
    androidx.*) unzip -qo "$d/classes.jar" -d "$T/test-classes" -x 'META-INF/*' || [ $? = 11 ]; continue;;
  esac
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' || [ $? = 11 ]; }
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=fr.daldanix.com
P
echo "127.0.0.1 api.quizbank.example api.quizapp.example api.tiku.example web.quizapp.example www.baidu.com localhost" > "$T/hosts"
[ -f "$T/stub.jks" ] || keytool -genkeypair -keystore "$T/stub.jks" -storepass changeit -keypass changeit \
  -alias stub -keyalg RSA -validity 3650 -dname CN=api.quizapp.example \
  -ext SAN=dns:api.quizapp.example,dns:api.quizbank.example,dns:api.tiku.example >/dev/null 2>&1
