#!/bin/sh
# Unpacks the Android libraries (aar/apklib) and makes R with Debian's aapt.
set -e
M=$1
L=target/libs
mkdir -p $L target/classes target/generated-sources/r
x() { [ -d $L/$1 ] || { mkdir -p $L/$1 && (cd $L/$1 && jar xf $2); }; }
x sv4 $M/com/android/support/support-v4/23.0.1/support-v4-23.0.1.aar
x rv $M/com/android/support/recyclerview-v7/23.0.1/recyclerview-v7-23.0.1.aar
x crop $M/com/soundcloud/android/android-crop/1.0.1/android-crop-1.0.1.aar
x gif $M/pl/droidsonroids/gif/android-gif-drawable/1.2.8/android-gif-drawable-1.2.8.aar
x ptr $M/com/github/chrisbanes/pulltorefresh/library/2.1.1/library-2.1.1.apklib
x mon $M/androidx/test/monitor/1.8.0/monitor-1.8.0.aar
for j in sv4/classes.jar sv4/libs/internal_impl-23.0.1.jar rv/classes.jar crop/classes.jar gif/classes.jar; do (cd target/classes && jar xf ../libs/$j); done
rm -rf target/classes/META-INF
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -S $L/rv/res -S $L/crop/res -S $L/gif/res -S $L/ptr/res \
  --extra-packages android.support.v7.recyclerview:com.soundcloud.android.crop:pl.droidsonroids.gif:com.handmark.pulltorefresh.library \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
