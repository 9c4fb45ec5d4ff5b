# Android part of the Maven build (run by pom.xml from the project root, phase initialize): unpacks the AARs named in
# target/aars.txt (classes.jar and libs/*.jar into target/classes, res/ into target/aar/N), rewrites what Debian's
# aapt v1 cannot read, runs aapt (binary resources into target/resources.ap_, R.java for the app and every library
# package with resources into target/generated-sources/r) and writes Robolectric's test_config.properties.
import io, os, re, shutil, subprocess, sys, zipfile
T, here = 'target', os.getcwd()
A, G = T + '/aar', T + '/generated-sources/r'
aars = open(T + '/aars.txt').read().split(os.pathsep)
shutil.rmtree(T + '/src-main', True)  # pom copies src/main/java minus the excluded files here afresh
os.makedirs(T + '/nosu', exist_ok=True)  # PATH of the test JVM: no su on it
fresh = not os.path.exists(A + '/list') or open(A + '/list').read() != str(aars)
if fresh: shutil.rmtree(A, True)
res, pkgs = [], ['com.velrito.bomtoon.tw.plus', 'com.singular.sdk']
for i, p in enumerate(aars):
    z = zipfile.ZipFile(p.strip()); n = z.namelist()
    if fresh:
        for j in n:
            if j == 'classes.jar' or j.startswith('libs/') and j.endswith('.jar'):
                zipfile.ZipFile(io.BytesIO(z.read(j))).extractall(T + '/classes')
    if 'R.txt' in n and z.read('R.txt').strip():
        pkgs.append(re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1))
        if any(j.startswith('res/') for j in n):
            res += ['-S', f'{A}/{i}/res']
            if fresh: z.extractall(f'{A}/{i}', [j for j in n if j.startswith('res/')])
if fresh:  # aapt v1 knows no <macro>, <id>, formats on android: attrs, % dimens, android:lStar (API 31), forward @id
    files = [os.path.join(d, f) for d, _, fs in os.walk(A) for f in fs if f.endswith('.xml')]
    macros = {}
    for f in files: macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()))
    for f in files:
        s = o = open(f, encoding='utf-8').read()
        s = re.sub(r'\s*<macro name=[^>]*>[^<]*</macro>', '', s)
        for _ in range(3): s = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s)
        s = re.sub(r'<id name=("[^"]+")\s*/>', r'<item type="id" name=\1/>', s)
        s = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', s)
        s = re.sub(r'<dimen name=("[^"]+")>([\d.]+%)</dimen>', r'<item name=\1 type="dimen" format="fraction">\2</item>', s)
        s = s.replace('<attr name="android:lStar"/>', '')
        if '/values' not in f: s = s.replace('"@id/', '"@+id/')
        if s != o: open(f, 'w', encoding='utf-8').write(s)
    open(A + '/list', 'w').write(str(aars))
shutil.rmtree(G, True); os.makedirs(G)
opt = lambda flag, d: [flag, d] if os.path.isdir(d) else []
r = subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                    '--max-res-version', '29', '-M', 'src/main/AndroidManifest.xml', '-I',
                    '/usr/share/android-framework-res/framework-res.apk', *opt('-S', 'src/main/res'), *res,
                    *opt('-A', 'src/main/assets'), '-J', G, '-F', T + '/resources.ap_'], capture_output=True, text=True)
if r.returncode: sys.exit(r.stdout + r.stderr)
# Every library package gets an R whose classes extend the app's (aapt --extra-packages would write the same R once per
# package: 40 copies, slow to write and to compile). aapt's javadoc dropped; core reads
# ColorStateListItem_android_lStar on SDK >= 31, an alias of ColorStateListItem_lStar here.
f = f'{G}/{pkgs[0].replace(".", "/")}/R.java'; s = re.sub(r'/\*.*?\*/|//[^\n]*|\n\s*(?=\n)', '', open(f).read(), flags=re.S)
s = re.sub(r'(int ColorStateListItem_lStar\s*=\s*(\d+);)', r'\1 public static final int ColorStateListItem_android_lStar=\2;', s)
open(f, 'w').write(s.replace('public static final class', 'public static class'))
for k in dict.fromkeys(pkgs[1:]):
    os.makedirs(f'{G}/{k.replace(".", "/")}', exist_ok=True)
    open(f'{G}/{k.replace(".", "/")}/R.java', 'w').write(f'package {k};\npublic final class R {{\n' + ''.join(
        f'public static final class {c} extends {pkgs[0]}.R.{c} {{}}\n' for c in re.findall(r'static final class (\w+)', s)) + '}\n')
c = T + '/test-classes/com/android/tools'; os.makedirs(c, exist_ok=True)
p = lambda x: os.path.join(here, x)
open(c + '/test_config.properties', 'w').write(
    f"android_merged_manifest={p('src/main/AndroidManifest.xml')}\nandroid_merged_resources={p('src/main/res')}\n"
    f"android_merged_assets={p('src/main/assets')}\nandroid_resource_apk={p(T + '/resources.ap_')}\n"
    f"android_custom_package={pkgs[0]}\n")
