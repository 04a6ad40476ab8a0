// Stands in for the PayU India SDK's PayuConfig: which PayU environment to use (1 staging, 0 production).
package com.payu.india.Model;

import java.io.Serializable;

public class PayuConfig implements Serializable {

    private int environment;

    public void setEnvironment(int environment) {
        this.environment = environment;
    }
}
