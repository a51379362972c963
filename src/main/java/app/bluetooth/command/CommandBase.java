/*
 * Empty abstract superclass that FmCommands and LampCommands extend alongside CommandTarget.
 */
package app.bluetooth.command;

public abstract class CommandBase{
}
