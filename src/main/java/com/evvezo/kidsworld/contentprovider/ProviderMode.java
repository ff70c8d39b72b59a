/*
 * Mode names sent to clients as text; constant names are the values sent.
 */
package com.evvezo.kidsworld.contentprovider;

enum ProviderMode {
	child,
	parent,
	profileselector
}
