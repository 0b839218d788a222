package nt.cleanmydevice;

public final class Manifest
{
    /**
     * Holds the permission name string for cloud-to-device messages. It must match the declared
     * name exactly.
     */
    public final static class permission
    {
        public static final String C2D_MESSAGE = "magic.easy.clean.permission.C2D_MESSAGE";
    }
}
