#!/usr/bin/env bash
# Compiles the whole tree, the pom's exclude list ignored: Kotlin first, then javac with its error limit raised.
# Prints the errors to target/whole/errors.txt, then how many remain and in which files.
set -uo pipefail
cd "$(dirname "$0")/.."
# BUILD_DIR: another build folder than target, for runs side by side
T=$(realpath -m "${BUILD_DIR:-target}")
W=$T/whole
mkdir -p $W
mvn -q -B -Pwhole-tree -Dbuild.dir=$T generate-sources dependency:build-classpath -Dmdep.outputFile=$W/cp.txt >$W.log 2>&1 ||
  { cat $W.log; exit 1; }
CP="$(cat $W/cp.txt):$T/classes"
rm -rf $W/kt $W/classes; mkdir -p $W/kt $W/classes
srcs=(src/main/java stubs/java stubs/server $T/generated-sources/r)
kotlinc() {
  java -cp "$CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn \
    -Xnullability-annotations=@android.annotation:warn -cp "$CP" -d $W/kt "$@"
}
kotlinc "${srcs[@]}" >$W/kotlin.txt 2>&1
# Kotlin compiles all or nothing: for javac's sake, again without the Kotlin files that fail, until the rest compiles
cp $W/kotlin.txt $W/kotlin-pass.txt; failed=""
for pass in 1 2 3 4 5; do
  failed=$(printf '%s\n' $failed $(grep -oP '^[^ :]+\.kt(?=:[0-9]+:[0-9]+: error)' $W/kotlin-pass.txt |
    sed "s|^$W/kt-src/|src/main/java/|") | grep . | sort -u)
  [ -n "$failed" ] || break
  rm -rf $W/kt-src $W/kt; mkdir -p $W/kt-src $W/kt
  (cd src/main/java && find . -name '*.java' -o -name '*.kt') | sed 's|^\./|src/main/java/|' | grep -vxF "$failed" |
    sed 's|^src/main/java/||' | tar -C src/main/java -cf - -T - | tar -C $W/kt-src -xf -
  kotlinc $W/kt-src stubs/java stubs/server $T/generated-sources/r >$W/kotlin-pass.txt 2>&1 && break
done
find "${srcs[@]}" -name '*.java' >$W/files.txt
javac --release 25 -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 -cp "$CP:$W/kt" -d $W/classes @$W/files.txt \
  >$W/javac.txt 2>&1
{ grep -E '\.kt:[0-9]+:[0-9]+: error: ' $W/kotlin.txt | sed 's#^#kotlin: #'
  grep -E '^[^ ].*\.java:[0-9]+: error: ' $W/javac.txt; } >$W/errors.txt
echo "errors by file:"
sed -E 's#^kotlin: ##; s#:[0-9].*##; s#^'"$PWD"'/##' $W/errors.txt | sort | uniq -c | sort -rn
echo "kotlin errors: $(grep -c '^kotlin: ' $W/errors.txt)"
echo "javac errors: $(grep -vc '^kotlin: ' $W/errors.txt)"
echo "errors: $(wc -l <$W/errors.txt) in $(sed -E 's#^kotlin: ##; s#:[0-9].*##' $W/errors.txt | sort -u | wc -l) files (list: $W/errors.txt)"
