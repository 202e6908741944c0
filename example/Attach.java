// Runs the job that its first argument names:
//   attach <pid> | tomcat <pid> <extLibPath> | start <pid> <telnetPort> <httpPort> <sessionTimeout>
import com.taobao.arthas.boot.QingProfilerBootStrap;

public class Attach {

    public static void main(String[] args) throws Throwable {
        QingProfilerBootStrap bootStrap = new QingProfilerBootStrap();
        int pid = Integer.parseInt(args[1]);
        if ("attach".equals(args[0])) {
            bootStrap.attachJar(pid);
        } else if ("tomcat".equals(args[0])) {
            bootStrap.attachJarForTomcat(pid, args[2]);
        } else if ("start".equals(args[0])) {
            bootStrap.startArthas(pid, Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
        } else {
            throw new IllegalArgumentException("unknown job: " + args[0]);
        }
    }
}
