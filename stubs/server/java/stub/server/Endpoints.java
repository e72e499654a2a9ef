// Stand-in for the app's backend server (not the real one): the list of endpoint areas.
package stub.server;

/** Registers every area's endpoints. A new area: write XxxEndpoints.register and add it here. */
final class Endpoints {

    private Endpoints() {
    }

    static void registerAll(StubServer server) {
        SystemEndpoints.register(server);
        HomeEndpoints.register(server);
        NewsEndpoints.register(server);
        UserEndpoints.register(server);
        AccountEndpoints.register(server);
        WalletEndpoints.register(server);
        SettingsEndpoints.register(server);
        ClassicEndpoints.register(server);
        ProfileEndpoints.register(server);
        DoctorsEndpoints.register(server);
        PrescribingEndpoints.register(server);
        MedicineOrderEndpoints.register(server);
        ArchiveEndpoints.register(server);
    }
}
