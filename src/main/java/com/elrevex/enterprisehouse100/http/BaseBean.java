package com.elrevex.enterprisehouse100.http;

import java.io.Serializable;

/**
 * Base of the beans that travel as JSON and in Intent extras.
 */
public class BaseBean implements Serializable {
}
