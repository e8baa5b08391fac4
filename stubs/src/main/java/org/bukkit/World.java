// Stand-in for the Paper server API: a world, known by its name and spawn location.
package org.bukkit;

public class World {
    private final String name;
    private final Location spawnLocation;

    World(String name, double spawnX, double spawnY, double spawnZ) {
        this.name = name;
        this.spawnLocation = new Location(this, spawnX, spawnY, spawnZ);
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return spawnLocation.clone();
    }
}
