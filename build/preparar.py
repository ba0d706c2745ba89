#!/usr/bin/env python3
"""Paso previo a compilar (lo lanza Maven en generate-sources):
desempaqueta las AAR (clases al class path, res/ para aapt) y genera R y target/resources.ap_
con aapt en dos pasadas, fijando los ids que dan los R.java de src/main/java."""
import glob, os, re, shutil, subprocess, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = 'src/main/AndroidManifest.xml'
JAVA = 'src/main/java'


def desempaquetar(aar, clases, res_dirs, paquetes):
    nombre = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        for e in z.namelist():
            if e == 'classes.jar' or (e.startswith('libs/') and e.endswith('.jar')):
                with z.open(e) as j, zipfile.ZipFile(j) as jar:
                    for c in jar.namelist():
                        if not c.startswith('META-INF/') and not c.endswith('/'):
                            jar.extract(c, clases)
        if res_dirs is None:
            return
        paquetes.append(re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1))
        destino = os.path.join(T, 'aar-res', nombre)
        shutil.rmtree(destino, ignore_errors=True)
        for e in z.namelist():
            if not e.startswith('res/') or e.endswith('/'):
                continue
            ruta = os.path.join(destino, e[4:])
            os.makedirs(os.path.dirname(ruta), exist_ok=True)
            datos = z.read(e)
            if e.endswith('.xml'):
                texto = datos.decode('utf-8')
                texto = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', texto)
                texto = '\n'.join(l for l in texto.split('\n') if 'android:lStar' not in l)
                datos = texto.encode('utf-8')
            with open(ruta, 'wb') as f:
                f.write(datos)
        if os.path.isdir(destino):
            res_dirs.append(destino)


def aapt(res_dirs, paquetes, r_dir, extra):
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ['aapt', 'package', '-f', '-m', '-M', MANIFEST, '--auto-add-overlay', '-I', FRAMEWORK,
           '-A', 'src/main/assets', '-J', r_dir, '--extra-packages', ':'.join(paquetes)] + extra
    for d in res_dirs:
        cmd += ['-S', d]
    subprocess.run(cmd, check=True)


def ids_de_r_java():
    """(tipo, nombre) -> id de cada entrada de los R.java del código."""
    ids = {}
    for f in glob.glob(JAVA + '/**/R.java', recursive=True):
        tipo = None
        for linea in open(f, encoding='utf-8'):
            m = re.search(r'class (\w+)', linea)
            if m and m.group(1) != 'R':
                tipo = m.group(1)
            m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)', linea)
            if m:
                valor = int(m.group(2), 0)
                if ids.setdefault((tipo, m.group(1)), valor) != valor:
                    raise SystemExit('%s: %s.%s tiene otro id en otro R.java' % (f, tipo, m.group(1)))
    return ids


def nombres_de_estilos():
    nombres = {}
    for f in glob.glob('src/main/res/values*/*.xml'):
        for n in re.findall(r'<style\s+name="([^"]+)"', open(f, encoding='utf-8').read()):
            nombres[n.replace('.', '_')] = n
    return nombres


def main():
    clases = os.path.join(T, 'classes')
    res_dirs, paquetes = ['src/main/res'], []
    principales = set()
    for aar in sorted(glob.glob(T + '/aar/main/*.aar')):
        principales.add(os.path.basename(aar))
        desempaquetar(aar, clases, res_dirs, paquetes)
    for aar in sorted(glob.glob(T + '/aar/test/*.aar')):
        if os.path.basename(aar) not in principales:
            desempaquetar(aar, os.path.join(T, 'test-classes'), None, None)

    # Paquetes propios: los que no tienen R.java usan el R que genera aapt
    propios_con_r = set()
    for d in sorted(set(os.path.dirname(f) for f in glob.glob(JAVA + '/**/*.java', recursive=True))):
        paquete = os.path.relpath(d, JAVA).replace(os.sep, '.')
        if os.path.exists(os.path.join(d, 'R.java')):
            propios_con_r.add(paquete)
        elif paquete != 'com.allelix.collectionframes':
            paquetes.append(paquete)
    paquetes += sorted(propios_con_r - {'com.allelix.collectionframes'})

    # Primera pasada: qué recursos existen
    simbolos = os.path.join(T, 'aapt-simbolos')
    aapt(res_dirs, paquetes, simbolos, ['--output-text-symbols', simbolos])
    existentes = set()
    for linea in open(os.path.join(simbolos, 'R.txt')):
        partes = linea.split()
        if partes[0] == 'int':
            existentes.add((partes[1], partes[2]))

    # public.xml con los ids de los R.java para los recursos que existen
    estilos = nombres_de_estilos()
    publicos = os.path.join(T, 'aapt-public')
    os.makedirs(publicos + '/values', exist_ok=True)
    with open(publicos + '/values/public.xml', 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (tipo, nombre), valor in sorted(ids_de_r_java().items()):
            if (tipo, nombre) in existentes:
                real = estilos.get(nombre, nombre) if tipo == 'style' else nombre
                f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (tipo, real, valor))
                # aapt solo acepta ids públicos declarados en values, no los @+id de los layouts
                if tipo == 'id':
                    f.write('    <item type="id" name="%s"/>\n' % nombre)
        f.write('</resources>\n')

    # Segunda pasada: tabla de recursos con esos ids y los R generados
    r_dir = os.path.join(T, 'generated-sources', 'r')
    aapt(res_dirs + [publicos], paquetes, r_dir, ['-F', os.path.join(T, 'resources.ap_')])
    for paquete in propios_con_r:
        os.remove(os.path.join(r_dir, paquete.replace('.', os.sep), 'R.java'))

    # Robolectric encuentra la app por este fichero
    os.makedirs(os.path.join(T, 'test-classes', 'com', 'android', 'tools'), exist_ok=True)
    with open(os.path.join(T, 'test-classes', 'com', 'android', 'tools', 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=com.allelix.collectionframes\n'
                % (os.path.abspath(MANIFEST), os.path.abspath(T + '/resources.ap_'),
                   os.path.abspath('src/main/assets')))


main()
