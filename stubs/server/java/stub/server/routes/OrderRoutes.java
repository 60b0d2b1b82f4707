package stub.server.routes;

import stub.server.StandInServer;

public class OrderRoutes {
    public static void register(StandInServer s) {
    }
}
