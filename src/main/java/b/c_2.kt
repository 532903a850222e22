package b

/**
 * Unchecked exception that can be thrown with or without a message.
 */
class c_2 : RuntimeException {
    constructor() : super()

    constructor(message: String) : super(message)
}
