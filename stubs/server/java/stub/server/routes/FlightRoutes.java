package stub.server.routes;

import stub.server.StandInServer;

public class FlightRoutes {
    public static void register(StandInServer s) {
    }
}
