// Stand-in for qing-arthas-agent.jar, which can't be had: prints in the target JVM that it was
// loaded, with its options.
public class Agent {

    public static void agentmain(String options) {
        System.out.println("qing-arthas agent loaded: " + options);
    }
}
