package stub.server.routes;

import stub.server.StandInServer;

public class HotelRoutes {
    public static void register(StandInServer s) {
    }
}
