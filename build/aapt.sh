#!/bin/bash
# Unpacks the support libraries' AARs: their classes go to target/classes, their resources are
# compiled with src/main/res into target/resources.ap_, and R is written for each package.
set -e
res=()
mkdir -p target/classes
for aar in target/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes -x "META-INF/*" || [ $? = 11 ]
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:android.support.v7.recyclerview:com.zenderex.res:com.zenderex.common:com.zenderex.resources:com.zenderex.library
