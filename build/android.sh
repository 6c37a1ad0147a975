#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here (called from pom.xml through antrun):
#   prepare          unpack the AARs (classes into target/classes), run Debian's aapt over the app's and
#                    the AARs' resources: R sources and the resource APK that Robolectric reads
#   compile CP EXCL  kotlinc (with the kotlinx.android.synthetic plugin), then javac, over src/main/java
#                    and stubs/, leaving out the files of EXCL (paths relative to src/main/java or stubs/)
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

prepare() {
  mkdir -p $T/aar $T/classes $T/generated-sources/r
  for f in $T/aars/*.aar; do
    n=$(basename "$f" .aar)
    if [ ! -d $T/aar/$n ] || [ "$f" -nt $T/aar/$n ]; then
      rm -rf $T/aar/$n; mkdir -p $T/aar/$n; unzip -qo "$f" -d $T/aar/$n
      for j in $T/aar/$n/classes.jar $T/aar/$n/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
      done
    fi
  done
  local args=() pkgs=()
  for d in $T/aar/*; do
    [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] || continue
    args+=(-S $d/res)
    pkgs+=("$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)")
  done
  # com.chad.library and com.umeng: the code reads their R (loading_text, app_name) from the app's resources
  local extra; extra=$(IFS=:; echo "${pkgs[*]}"):com.chad.library:com.umeng
  local assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    "${assets[@]}" -I $FRAMEWORK --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
}

compile() {
  local cp="$1" excl=" $(echo $2) " srcs=() f rel
  while IFS= read -r f; do
    rel=${f#src/main/java/}; rel=${rel#stubs/}
    [[ "$excl" == *" $rel "* ]] || srcs+=("$f")
  done < <(find src/main/java stubs -name '*.java' -o -name '*.kt' 2>/dev/null | sort)
  local rs; mapfile -t rs < <(find $T/generated-sources/r -name '*.java')
  local kts=(); for f in "${srcs[@]}"; do [[ $f == *.kt ]] && kts+=("$f"); done
  if [ ${#kts[@]} -gt 0 ]; then
    java -cp "$(ls $T/kotlinc/*.jar | grep -v android-extensions | tr '\n' ':')" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
      -Xskip-metadata-version-check -no-stdlib -no-reflect -jvm-target 1.8 -nowarn -classpath "$cp" \
      -Xnullability-annotations=@android.annotation:ignore \
      -Xplugin=$(ls $T/kotlinc/kotlin-android-extensions-*.jar) \
      -P plugin:org.jetbrains.kotlin.android:package=com.ixrerix.familydoctor.doc \
      -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
      -d $T/classes "${srcs[@]}" "${rs[@]}"
  fi
  local jvs=(); for f in "${srcs[@]}"; do [[ $f == *.java ]] && jvs+=("$f"); done
  javac -nowarn -proc:none -encoding UTF-8 -source 17 -target 17 -Xmaxerrs 10000 -cp "$cp" -d $T/classes "${jvs[@]}" "${rs[@]}"
}

"$@"
