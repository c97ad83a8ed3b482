/*
 * An empty class whose instances carry no data beyond their type.
 */
package com.zalronor.moboptimizer.events;

public class RefreshStorage {
}
