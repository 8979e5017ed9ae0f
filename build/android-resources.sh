#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied, puts their
# classes beside the app's (main) or the tests' (test), lets aapt make R and the resources apk, and
# writes the test_config.properties through which Robolectric finds them.
# Arguments: the build directory (target), the framework-res.apk to link against.
set -euo pipefail
target=$1
framework=$2
mkdir -p "$target/aar/main" "$target/aar/test" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" src/main/assets

unpack() {
	for aar in "$target/aar-files/$1"/*.aar; do
		[ -e "$aar" ] || continue
		dir="$target/aar/$1/$(basename "$aar" .aar)"
		unzip -qo "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			# exit code 11: the jar holds nothing but META-INF
			if [ -e "$jar" ]; then
				unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
			fi
		done
	done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

res=()
pkgs=""
for dir in "$target"/aar/main/*/; do
	if [ -d "$dir/res" ]; then
		res+=(-S "$dir/res")
	fi
	pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
	pkgs="$pkgs${pkgs:+:}$pkg"
done

# The app's res comes first, so its values win over the libraries'.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A src/main/assets -I "$framework" -J "$target/generated-sources/r" \
	--extra-packages "$pkgs" -F "$target/resources.ap_"

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.mivorio.dev230101.app332427\n' \
	"$PWD/src/main/AndroidManifest.xml" "$target/resources.ap_" \
	> "$target/test-classes/com/android/tools/test_config.properties"
