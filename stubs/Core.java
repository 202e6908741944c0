// Stand-in for qing-arthas-core.jar, which can't be had: attaches to the JVM of -pid, loads the
// -agent jar there with all of its own arguments as the agent's options, and detaches.
// It starts no telnet or http server.
import com.sun.tools.attach.VirtualMachine;

public class Core {

    public static void main(String[] args) throws Exception {
        String pid = null;
        String agent = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if ("-pid".equals(args[i])) {
                pid = args[i + 1];
            } else if ("-agent".equals(args[i])) {
                agent = args[i + 1];
            }
        }
        VirtualMachine vm = VirtualMachine.attach(pid);
        try {
            vm.loadAgent(agent, String.join(" ", args));
        } finally {
            vm.detach();
        }
    }
}
