#!/bin/sh
# Stands in for the APK manifest extractor that AndroidCheckService runs as /opt/extractApkManifest.sh APK CHECK_ID:
# it writes the APK's AndroidManifest.xml to /tmp/CHECK_ID/AndroidManifest.xml. It takes a manifest stored as text
# XML (as the tests' APKs have); a compiled (binary) manifest needs a real decoder such as apktool.
set -e
mkdir -p "/tmp/$2"
unzip -p "$1" AndroidManifest.xml > "/tmp/$2/AndroidManifest.xml"
head -c 1 "/tmp/$2/AndroidManifest.xml" | grep -q '<' || { echo "AndroidManifest.xml of $1 is not text XML" >&2; exit 1; }
