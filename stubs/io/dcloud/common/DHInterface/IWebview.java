package io.dcloud.common.DHInterface;

/**
 * Stand-in for the hybrid web-app host's page: it runs the scripts it is handed.
 */
public interface IWebview {
    /**
     * Unlike the host's IWebview, only evalJS is declared here, so a lambda can implement it.
     */
    void evalJS(String script);
}
