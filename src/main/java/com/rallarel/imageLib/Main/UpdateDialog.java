package com.rallarel.imageLib.Main;

/**
 * The notice that a new version is out: its message with OK, as MessageDialog shows it.
 */
public class UpdateDialog extends MessageDialog {
}
