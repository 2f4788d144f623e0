/*
 * A bare JSON array of FCM topic strings maps straight onto this ArrayList subclass, which adds no
 * fields or methods.
 */
package com.selsatia.golive.data.model;

import java.util.ArrayList;

public class FcmTopicsResponse extends ArrayList<String> {
}
