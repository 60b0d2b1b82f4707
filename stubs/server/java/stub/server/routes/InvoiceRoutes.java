package stub.server.routes;

import stub.server.StandInServer;

public class InvoiceRoutes {
    public static void register(StandInServer s) {
    }
}
