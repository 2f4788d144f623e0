package app.startup

// Ordering priority of the task combined with the priority of its stage.
fun ActivityTask.totalPriority(): Int = priority + stage().priority
