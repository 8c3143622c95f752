// Build step (phase initialize): puts each AAR's classes.jar on the class path in place of the .aar,
// then runs Debian's aapt over src/main/res and the AARs' res folders to make R (com.example and each
// library package) and the resource APK that Robolectric reads (target/resources.ap_).
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def classesDir = new File(target, 'aar-classes'); classesDir.mkdirs()
def resRoot = new File(target, 'aar-res')
def resDirs = []
def packages = []
def handler = new DefaultArtifactHandler('aar'); handler.addedToClasspath = true; handler.language = 'java'
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def name = "${a.groupId}__${a.artifactId}-${a.version}"
    def jar = new File(classesDir, name + '.jar')
    def res = new File(resRoot, name)
    if (!jar.exists() || jar.lastModified() < a.file.lastModified()) {
        def zip = new ZipFile(a.file)
        zip.entries().each { e ->
            if (e.name == 'classes.jar') { jar.bytes = zip.getInputStream(e).bytes }
            else if (e.name.startsWith('res/') && !e.directory) {
                def f = new File(res, e.name.substring(4)); f.parentFile.mkdirs(); f.bytes = zip.getInputStream(e).bytes
                // Debian's aapt reads ids only in the older <item type="id"> form
                if (e.name.endsWith('.xml') && e.name.contains('/values')) f.text = f.text.replaceAll(/<id name=/, '<item type="id" name=')
                    .replaceAll(/<attr name="android:lStar"\/>/, '')  // API 31, newer than Debian's framework-res
            } else if (e.name == 'AndroidManifest.xml') {
                res.mkdirs(); new File(resRoot, name + '.package').text = (zip.getInputStream(e).text =~ /package="([^"]+)"/)[0][1]
            }
        }
        zip.close()
        if (!jar.exists()) { jar.bytes = [80, 75, 5, 6] as byte[] + new byte[18] }
    }
    a.file = jar
    a.artifactHandler = handler
    if (res.exists()) resDirs << res
    def pkg = new File(resRoot, name + '.package')
    if (pkg.exists()) packages << pkg.text
}

def gen = new File(target, 'generated-sources/r'); gen.mkdirs()
def apk = new File(target, 'resources.ap_')
def base = project.basedir
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-J', gen.path, '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', packages.unique().findAll { it != 'com.example' }.join(':'), '-F', apk.path]
def p = cmd.execute(); def err = new StringBuffer(); p.consumeProcessErrorStream(err); p.in.text; p.waitFor()
if (p.exitValue() != 0) throw new RuntimeException("aapt failed:\n" + err)
project.addCompileSourceRoot(gen.path)
// stubs/: stand-ins for what can't be had here: stubs/android joins the app, stubs/server (the app's
// server, run by the tests and the start command) joins the test classes.
project.addCompileSourceRoot(new File(base, 'stubs/android').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/server').path)

def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = "android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}\n" +
           "android_resource_apk=${apk.path}\nandroid_custom_package=com.example\n"
