package com.bellefen.http.okhttp.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP-DNS settings per host. A host that is enabled and has an IPv4 address is connected to at
 * that address instead of the system resolver's answer.
 */
public class HttpDnsConfig {

    private final Map<String, DomainConfig> domainConfigs = new ConcurrentHashMap<>();

    /**
     * An unknown host gets a new, disabled config that is kept only once it is added.
     */
    public DomainConfig getDomainConfig(String host) {
        DomainConfig config = domainConfigs.get(host);
        return config != null ? config : new DomainConfig();
    }

    public void addDomainConfig(DomainConfig config) {
        domainConfigs.put(config.getHost(), config);
    }

    public static class DomainConfig {

        private String host;
        private volatile boolean enable;
        private volatile String ipV4;
        private int retryCount;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getIpV4() {
            return ipV4;
        }

        public void setIpV4(String ipV4) {
            this.ipV4 = ipV4;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }
    }
}
