package com.zebra.sdk.commandline.internal;

/**
 * A command line option, written -name or --longName, that may take an argument.
 */
public class Option {

    private final String name;
    private final String longName;
    private final String description;
    private String argName;
    private boolean argRequired;

    public Option(String name, String longName, String description) {
        this.name = name;
        this.longName = longName;
        this.description = description;
    }

    /**
     * Declares that this option takes an argument.
     *
     * @param argName  The argument's name, shown in the help.
     * @param required Whether the argument must be supplied when the option is given.
     * @return This option.
     */
    public Option addArg(String argName, boolean required) {
        this.argName = argName;
        this.argRequired = required;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getLongName() {
        return longName;
    }

    public String getArgName() {
        return argName;
    }

    public String getDescription() {
        return description;
    }

    public boolean hasArg() {
        return argName != null;
    }

    public boolean argRequired() {
        return argRequired;
    }
}
