#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the AARs' classes into target/classes, links the
app's and the libraries' resources with Debian's aapt (R.java for every package that uses one, and
the resource APK that Robolectric reads) and compiles the native stand-in with gcc.
Arguments: the build directory (target/) and java.home."""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET, JAVA_HOME = sys.argv[1], sys.argv[2]
APP_PACKAGE = 'lorrolin.com.editorcore'
# The project's own packages that import an R of their own.
OWN_R_PACKAGES = ['com.lorrolin.common', 'com.lorrolin.socialnetwork', 'com.lorrolin.makeupmodule']
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')


def unpack_aars():
    """Returns the resource folders and manifest packages of the AARs."""
    classes = os.path.join(TARGET, 'classes')
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == 'classes.jar' or re.match(r'libs/.*\.jar$', entry):
                    with z.open(entry) as jar, zipfile.ZipFile(jar) as inner:
                        inner.extractall(classes, [n for n in inner.namelist() if n.endswith('.class')])
            packages.append(re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1))
            res = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
            if res:
                out = os.path.join(TARGET, 'android', 'libres', name)
                shutil.rmtree(out, ignore_errors=True)
                for entry in res:
                    folder = entry.split('/')[1]
                    level = re.search(r'-v(\d+)$', folder)
                    if level and int(level.group(1)) >= 30:
                        continue  # needs attributes that Debian's framework-res (Android 10) lacks
                    z.extract(entry, out)
                res_dirs.append(fix_resources(os.path.join(out, 'res')))
    return res_dirs, packages


def fix_resources(res):
    """Rewrites what aapt (Android 10) cannot read in newer library resources."""
    for path in glob.glob(os.path.join(res, 'values*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        fixed = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', fixed)
        fixed = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', fixed)
        if fixed != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(fixed)
    return res


def declare_ids(res_dirs):
    """aapt cannot resolve forward @id references across overlays: declare every used id first."""
    ids = set()
    for res in res_dirs:
        for path in glob.glob(os.path.join(res, '*', '*.xml')):
            with open(path, encoding='utf-8', errors='ignore') as f:
                ids.update(re.findall(r'@\+?id/([A-Za-z0-9_.]+)', f.read()))
    folder = os.path.join(TARGET, 'android', 'ids', 'values')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'ids.xml'), 'w') as f:
        f.write('<resources>\n%s</resources>\n' % ''.join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)))
    return os.path.dirname(folder)


def link(res_dirs, packages):
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, 'android', 'resources.ap_')
    app_res = os.path.join(ROOT, 'src/main/res')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK,
               '-S', app_res]
    for res in res_dirs + [declare_ids([app_res] + res_dirs)]:
        command += ['-S', res]
    subprocess.run(command + ['-J', gen, '-F', apk], check=True)
    # The other packages' R classes inherit the app R's fields, so its nested classes must not be final.
    app_r = os.path.join(gen, *APP_PACKAGE.split('.'), 'R.java')
    with open(app_r) as f:
        text = f.read().replace('public static final class', 'public static class')
    with open(app_r, 'w') as f:
        f.write(text)
    kinds = re.findall(r'public static class (\w+) \{', text)
    for package in sorted(set(packages + OWN_R_PACKAGES) - {APP_PACKAGE}):
        folder = os.path.join(gen, *package.split('.'))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, 'R.java'), 'w') as f:
            f.write('package %s;\npublic final class R {\n%s}\n' % (package, ''.join(
                '    public static class %s extends %s.R.%s {}\n' % (k, APP_PACKAGE, k) for k in kinds)))
    # Robolectric finds the manifest and the resources through this file on the class path.
    config = os.path.join(TARGET, 'classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (MANIFEST, apk, APP_PACKAGE))


def compile_native():
    out = os.path.join(TARGET, 'native')
    os.makedirs(out, exist_ok=True)
    subprocess.run(['gcc', '-O2', '-shared', '-fPIC', '-I' + os.path.join(JAVA_HOME, 'include'),
                    '-I' + os.path.join(JAVA_HOME, 'include', 'linux'), '-o', os.path.join(out, 'libvenus.so'),
                    os.path.join(ROOT, 'stubs', 'native', 'venus.c')], check=True)


if __name__ == '__main__':
    lib_res, lib_packages = unpack_aars()
    link(lib_res, lib_packages)
    compile_native()
