package registry

// A registration its owner can undo (ViewWrapper.removeListener).
interface Registration
