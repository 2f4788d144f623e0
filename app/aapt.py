#!/usr/bin/env python3
"""Runs Debian's aapt on the app's manifest and res (first, so they win) and each AAR's res. aapt writes R.java for the
manifest's package, with every resource; each other package from which the code or a library reads R gets an R whose
type classes extend that one's (the JVM finds static fields in superclasses), to generated-sources/r-app for the app's
packages (Kotlin and javac) and r-lib for the libraries' (javac only). The resource apk and Robolectric's
test_config.properties go to target/."""
import os, re, shutil, subprocess, sys

main, aar_res, framework, target = sys.argv[1:5]
# the packages from which the code imports R (the manifest's package makes the first), libraries' included
APP_PACKAGES = ['app', 'app.di', 'app.theme', 'com.selsatia.golive', 'common', 'commonui', 'core', 'design', 'icons',
                'res', 'resources', 'shorts', 'com.google.android.material', 'androidx.media3.ui']
gen = os.path.join(target, 'generated-sources')
r_all, r_app, r_lib = (os.path.join(gen, d) for d in ('r-all', 'r-app', 'r-lib'))
for d in (r_all, r_app, r_lib):
    shutil.rmtree(d, ignore_errors=True); os.makedirs(d)
lib_dirs = [l for l in open(os.path.join(aar_res, 'dirs.txt')).read().split('\n') if l]
lib_pkgs = open(os.path.join(aar_res, 'packages.txt')).read().strip()
apk = os.path.join(target, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', os.path.join(main, 'AndroidManifest.xml'),
       '-I', framework, '-S', os.path.join(main, 'res')]
for d in lib_dirs: cmd += ['-S', d]
if os.path.isdir(os.path.join(main, 'assets')): cmd += ['-A', os.path.join(main, 'assets')]
cmd += ['-J', r_all, '-F', apk]
subprocess.run(cmd, check=True)
manifest_pkg = open(os.path.join(main, 'AndroidManifest.xml')).read().split('package="')[1].split('"')[0]
main_r = open(os.path.join(r_all, *manifest_pkg.split('.'), 'R.java')).read()
main_r = main_r.replace('public static final class', 'public static class')
types = re.findall(r'public static class (\w+)', main_r)

def write_r(base, pkg, text):
    d = os.path.join(base, *pkg.split('.')); os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f: f.write(text)

write_r(r_app, manifest_pkg, main_r)
for pkg in APP_PACKAGES + [p for p in lib_pkgs.split(':') if p not in APP_PACKAGES]:
    body = ''.join('    public static class %s extends %s.R.%s {}\n' % (t, manifest_pkg, t) for t in types)
    write_r(r_app if pkg in APP_PACKAGES else r_lib, pkg, 'package %s;\n\npublic final class R {\n%s}\n' % (pkg, body))
cfg = os.path.join(target, 'test-config', 'com', 'android', 'tools')
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
            % (os.path.abspath(os.path.join(main, 'AndroidManifest.xml')), os.path.abspath(apk), manifest_pkg))
