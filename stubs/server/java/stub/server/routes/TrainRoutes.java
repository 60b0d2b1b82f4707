package stub.server.routes;

import stub.server.StandInServer;

public class TrainRoutes {
    public static void register(StandInServer s) {
    }
}
