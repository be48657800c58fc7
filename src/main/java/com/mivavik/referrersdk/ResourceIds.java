/*
 * Holds integer Android string resource ids; two are read as base URLs for the referrer request.
 */
package com.mivavik.referrersdk;

public final class ResourceIds {

    public final static class Strings
    {
        public final static int domain_raju;
        public final static int url;

        public final static int app_name = 2131034185;

        static
        {
            domain_raju = 2131034201;

            url = 2131034223;
        }
    }
}
