/*
 * An empty final class declaring no fields, constants or methods.
 */
package com.bytedance.sdk.openadsdk.landingpage;

public final class IdleDialogConstants {
}
