#!/usr/bin/env bash
# Android resources + AARs for a Maven-only build (no Gradle, no Android SDK).
# Called by exec-maven-plugin in the generate-sources phase:
#   android-resources.sh <basedir> <buildDir> <aar-list-file> <app-package>
# <aar-list-file>: ':'-separated .aar paths written by maven-dependency-plugin:build-classpath
#   (includeTypes=aar) in pom order; consumers are declared before their dependencies, so an
#   earlier AAR has higher resource priority (aapt v1: first -S wins).
# Steps:
#  1. explode every AAR into <buildDir>/aar/NNN-name/ and unzip its classes.jar (+ libs/*.jar)
#     into <buildDir>/classes, which is on the classpath of kotlinc, javac and surefire;
#  2. normalise AAR resources that aapt2 accepts but aapt v1 rejects, drop -vNN dirs above API 29;
#  3. run aapt v1 once against framework-res.apk (API 29): app R.java, R.txt, and
#     <buildDir>/resources.ap_ (binary resources + manifest + merged assets) for Robolectric;
#  4. write <lib package>.R for every library whose bytecode uses its R (from the AAR's R.txt
#     with the app's final ids, like AGP), BuildConfig.java, and
#     <buildDir>/test-classes/com/android/tools/test_config.properties.
# Env: AAPT, ANDROID_FRAMEWORK_RES, AAPT_MAX_API (29), R_MODE_EXTRA_PACKAGES=1 (let aapt
#      --extra-packages write full library R classes instead of step 4's R.txt subsets).
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?buildDir}; LIST=${3:?aar list file}; APP_PKG=${4:?app package}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
EXPLODED=$OUT/aar; GEN=$OUT/generated-sources/android; CLASSES=$OUT/classes
ASSETS=$OUT/merged-assets; EXTRA_RES=$OUT/aapt-extra-res; APK=$OUT/resources.ap_
TESTCFG=$OUT/test-classes/com/android/tools/test_config.properties

command -v "$AAPT" >/dev/null || { echo "ERROR: aapt not found (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "ERROR: unzip not found (apt-get install -y unzip)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "ERROR: $FRAMEWORK missing (apt-get install -y android-framework-res)" >&2; exit 1; }

rm -rf "$EXPLODED" "$GEN" "$ASSETS" "$EXTRA_RES"
mkdir -p "$EXPLODED" "$GEN" "$CLASSES" "$ASSETS" "$EXTRA_RES/values" "$(dirname "$TESTCFG")" "$OUT/tmp"
[ -d "$BASE/src/main/assets" ] && cp -R "$BASE/src/main/assets/." "$ASSETS/"

res_args=(); pkgs=(); declare -A rtxt=(); n=0
IFS=: read -r -a aars <<< "$(tr -d '\n' < "$LIST")"
for aar in "${aars[@]}"; do
  case "$aar" in *.aar) ;; *) continue ;; esac
  n=$((n+1)); d=$EXPLODED/$(printf '%03d' $n)-$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d" || [ $? -le 1 ]          # 1 = warnings only
  # 1. classes
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$CLASSES" || [ $? -le 1 ]; fi   # empty jar = warning
  done
  # 2. resources / package / assets
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then   # library code references <its package>.R only if R.txt is non-empty
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then pkgs+=("$pkg"); rtxt[$pkg]+=" $d/R.txt"; fi
  fi
  if [ -d "$d/assets" ]; then cp -R -n "$d/assets/." "$ASSETS/" || true; fi
done

# aapt v1 compatibility (pure syntax normalisation of what aapt2 accepts):
#  <id name="x"/>                        -> <item type="id" name="x"/>
#  <attr format=".." name="android:x"/>  -> <attr name="android:x"/>   (framework attr already typed)
#  <dimen name="x">30%</dimen>           -> <item name="x" type="dimen">30%</item>
if [ -d "$EXPLODED" ]; then
  find "$EXPLODED" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen">\2</item>#g'
fi
#  API-level-qualified resource dirs above the framework-res API level (29) can reference framework
#  resources aapt v1 does not know (e.g. material 1.6.0 values-v31 -> @android:color/system_*): drop
#  them. Semantics: on SDK 35 Robolectric then uses the unqualified fallback for those resources.
MAX_API=${AAPT_MAX_API:-29}
for dir in "$EXPLODED"/*/res/*-v[0-9]*; do
  [ -d "$dir" ] || continue
  api=${dir##*-v}; api=${api%%[^0-9]*}
  if [ -n "$api" ] && [ "$api" -gt "$MAX_API" ]; then
    echo "android-resources: dropping ${dir#$EXPLODED/} (API $api > $MAX_API)"; rm -rf "$dir"
  fi
done
#  forward references (@id/x used before @+id/x in the same layout): pre-declare every id
ids=$( { grep -rhoE '@\+id/[A-Za-z0-9_.]+' $(printf '%s\n' "${res_args[@]}" | grep -v '^-S$') \
          $( [ -d "$BASE/src/main/res" ] && echo "$BASE/src/main/res") /dev/null || true; } \
      | sed 's#@+id/##' | sort -u)
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for id in $ids; do echo "  <item type=\"id\" name=\"$id\"/>"; done
  echo '</resources>'; } > "$EXTRA_RES/values/aapt1_ids.xml"

# Library R classes: only for packages whose R is actually referenced by library bytecode
# (every generated R class holds ALL merged resources, so each one costs javac time).
rrefs=$OUT/aar-r-refs.txt
for j in "$EXPLODED"/*/classes.jar "$EXPLODED"/*/libs/*.jar; do
  if [ -f "$j" ]; then unzip -p "$j" 2>/dev/null || true; fi
done | { grep -aoE '[A-Za-z0-9_/]+/R\$[a-z]+' || true; } | sed 's#/R\$.*##' | sort -u > "$rrefs"
extra=$(for p in $(printf '%s\n' "${pkgs[@]}" | awk 'NF && !seen[$0]++'); do
          if grep -qE "${p//./\/}\$" "$rrefs"; then echo "$p"; fi   # suffix match: constant-pool bytes may precede
        done | paste -sd: -)

app_res=(); [ -d "$BASE/src/main/res" ] && app_res=(-S "$BASE/src/main/res")
SYMS=$OUT/aapt-symbols; rm -rf "$SYMS"; mkdir -p "$SYMS"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${app_res[@]}" "${res_args[@]}" -S "$EXTRA_RES" \
  -A "$ASSETS" -I "$FRAMEWORK" -J "$GEN" -F "$APK" --output-text-symbols "$SYMS" \
  ${R_MODE_EXTRA_PACKAGES:+--extra-packages "$extra"}

# Library R classes, as AGP does for non-namespaced libraries: <lib package>.R holds the symbols
# of that library's R.txt with the app's final ids (aapt --extra-packages would put ALL ~10k
# resources into every library R class, which makes javac several times slower).
# (R_MODE_EXTRA_PACKAGES=1 in the environment: let aapt --extra-packages write them instead.)
[ -n "${R_MODE_EXTRA_PACKAGES:-}" ] && extra_gen="" || extra_gen=$extra
for p in ${extra_gen//:/ }; do
  mkdir -p "$GEN/${p//.//}"
  # shellcheck disable=SC2086
  awk -v pkg="$p" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; kind[k] = $1; next }
    { k = $2 " " $3
      if ((k in val) && !(k in seen)) { seen[k] = 1; body[$2] = body[$2] "    public static final " kind[k] " " $3 " = " val[k] ";\n" } }
    END { printf "/* generated by android-resources.sh from R.txt */\npackage %s;\n\npublic final class R {\n", pkg
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}" }' "$SYMS/R.txt" ${rtxt[$p]} > "$GEN/${p//.//}/R.java"
done

# BuildConfig (what AGP would generate; the app reads BuildConfig.DEBUG)
mkdir -p "$GEN/${APP_PKG//.//}"
cat > "$GEN/${APP_PKG//.//}/BuildConfig.java" <<JAVA
package $APP_PKG;
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "$APP_PKG";
  public static final String BUILD_TYPE = "debug";
  /** The backend the app talks to: -Dmelvetro.apiBaseUrl=http://host:port/api/ points the REST API,
   *  the Pusher auth endpoints and the Pusher websocket (host, port + 1, no TLS) at another server. */
  private static final String SERVER = System.getProperty("melvetro.apiBaseUrl");
  public static final String API_BASE_URL = SERVER != null ? SERVER : "https://newsapp.example/api/";
  public static final String PUSHER_AUTH_URL = SERVER != null ? SERVER + "broadcasting/auth" : "https://satire-news.example/api/broadcasting/auth";
  public static final String BEAMS_AUTH_URL = (SERVER != null ? SERVER : "https://satire-news.example/api/") + "pusher/beams-auth?isBeeAndroid=true";
  /** null: the Pusher cluster's own host. */
  public static final String PUSHER_HOST = SERVER != null ? java.net.URI.create(SERVER).getHost() : null;
  public static final int PUSHER_PORT = SERVER != null ? java.net.URI.create(SERVER).getPort() + 1 : 443;
}
JAVA

# What Robolectric 4.18.1 reads (DefaultManifestFactory): manifest, resource apk, R package.
cat > "$TESTCFG" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "android-resources: $n AARs, R for $APP_PKG + $(echo "$extra" | tr : '\n' | grep -c .) library packages, apk=$APK"
