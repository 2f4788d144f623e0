/*
 * Exposes a JavaScript global CoreWorker object whose async, sync, interrupt and cancel functions
 * start and control jobs keyed by an integer id. A job may sleep for a delay, then ask the
 * JobManager script object for request info. It then runs a get, post or waitNonce request through
 * the engine and hands the result to JobManager.result. A TimeoutWatcher thread calls
 * JobManager.timeout instead if the job outlives its timeout. Async jobs run on their own thread
 * and post their JavaScript calls to coreExecutor, while sync jobs run entirely on the caller's
 * thread; jobs are tracked in tasks, guarded by its own monitor.
 */
package tv.zenmetor.smartlib.engine.executor

import android.util.SparseArray
import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.Method
import common.TaskExecutor
import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.ad.pal.AdPalSession
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.system.RequestHandler
import java.util.LinkedHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

class CoreWorker(coreEngine: CoreEngine) {
  val jsContext: JSContext
  val engine: CoreEngine = coreEngine
  val jsObject: JSObject
  val coreExecutor: TaskExecutor
  /**
   * Maps task id to job thread; every access in this class synchronizes on this SparseArray, since
   * JS calls add and cancel entries while job threads remove themselves when they end.
   */
  val tasks: SparseArray<Thread> = SparseArray()

  init {
    this.jsContext = coreEngine.getJSContext()
    this.coreExecutor = coreEngine.getCoreExecutor()
    jsObject = coreEngine.getCoreSingleton().getObject("JobManager")

    // The empty global object must exist first so the native functions below can be attached to it
    // as properties.
    jsContext.evaluate("CoreWorker = {};", "coreworker.js")
    val value = jsContext.getGlobalObject().getProperty("CoreWorker")
    val jso = value as JSObject
    try {
      val intType = Int::class.javaPrimitiveType!!
      var argTypes = arrayOf(intType, String::class.java, intType, intType)
      // Each binding is found by reflection with primitive int parameter types; all four share one
      // try, so if a signature stops matching, getMethod throws and the bindings after it are
      // skipped.
      jso.setProperty("async", jsContext.createJSFunction(this, Method.create(Void::class.java, CoreWorker::class.java.getMethod("async", *argTypes))))
      argTypes = arrayOf(intType, String::class.java, intType, intType)
      jso.setProperty("sync", jsContext.createJSFunction(this, Method.create(Void::class.java, CoreWorker::class.java.getMethod("sync", *argTypes))))
      argTypes = arrayOf(intType)
      jso.setProperty("interrupt", jsContext.createJSFunction(this, Method.create(Void::class.java, CoreWorker::class.java.getMethod("interrupt", *argTypes))))
      argTypes = arrayOf(intType)
      jso.setProperty("cancel", jsContext.createJSFunction(this, Method.create(Void::class.java, CoreWorker::class.java.getMethod("cancel", *argTypes))))
    } catch (e : NoSuchMethodException) {
      e.printStackTrace()
    }


  }

  /**
   * Starts the job on a new thread, then under the tasks lock prunes finished entries and records
   * it under id, replacing any earlier entry with the same id.
   */
  fun async(id:Int, command:String, delay:Int, timeout:Int) {
    AsyncJob(id, command, delay.toLong(), timeout.toLong()).let {
      it.start()

      tasks.let { sa ->
        synchronized(sa) { 
          cleanFinishedTasks()
          sa.put(id,it)
        }
      }
    }
  }

  /**
   * Stops a job fully: terminate clears its running flag, interrupts any sleep or latch wait and
   * silences its watcher, then the entry is removed at once; unknown ids are ignored.
   */
  fun cancel(taskId:Int) {
    tasks.let {
      synchronized(it) { 
        val task = it.get(taskId);
        if (task != null) {
          (task as AsyncJob).let {
            it.terminate()
            tasks.remove(taskId)
          }
        }
      }
    }
  }

  /**
   * Expects the tasks lock to be held. Walks indexes downward so removeAt cannot shift unvisited
   * entries. An entry is finished when its running flag is cleared, its thread is dead, or it is
   * older than delay + timeout + 60000 ms, e.g. delay 0 and timeout 5000 gives 65000 ms.
   */
  fun cleanFinishedTasks() {
    for (i in tasks.size() -1 downTo 0) {
      val key = tasks.keyAt(i)
      val job = tasks.get(key) as AsyncJob?
      if (job!!.isFinished()) {
        tasks.removeAt(i)
      }
    }
  }

  /**
   * Unlike cancel, this only cancels the in-flight request task if performRequest has created one;
   * the job keeps its entry and its running flag.
   */
  fun interrupt(taskId:Int) {
    tasks.let {
      synchronized(it) {
        val task = it.get(taskId)
        if (task != null) {
          (task as AsyncJob).let {
            it.cancelTask()
          }
        }
      }
    }
  }

  /**
   * SyncJob.start runs the whole job on the calling thread before the lock is taken, so the entry
   * put afterwards is a thread that was never started and isFinished reports it finished at the
   * next pruning.
   */
  fun sync(id:Int, command:String, delay:Int, timeout:Int) {
    SyncJob(id, command, delay.toLong(), timeout.toLong()).let {
      it.start()

      tasks.let { sa ->
        synchronized(sa) {
          cleanFinishedTasks()
          sa.put(id, it)
        }
      }
    }
  }

  /**
   * Values handed back to JobManager.result; each converts itself to a JS object on the thread
   * that delivers it.
   */
  interface WorkerResult {
    fun toJSObject(context: JSContext): JSObject
  }

  /**
   * The cancellable request stored by performRequest so cancelTask can reach it.
   */
  interface WorkerTask {
    fun cancel()
  }

  /**
   * The running flag is the stop signal checked between steps: cancel, terminate and the
   * TimeoutWatcher clear it, and once cleared no later step runs and no result is delivered.
   */
  open inner class AsyncJob (
      private val id: Int, 
      private val command: String,
      private val delay: Long, 
      private val timeout: Long
      ) : Thread() {
    private var running: AtomicBoolean = AtomicBoolean(true)
    private var info: Map<String, Any>  = LinkedHashMap<String, Any>()
    private var result: WorkerResult? = null
    private var task: WorkerTask? = null
    private var timeoutWatcher: TimeoutWatcher? = null

    override fun run() {
      this.execute()
    }

    init {
      this.running = AtomicBoolean(true)
      this.info = LinkedHashMap()
    }

    fun getRunning(): AtomicBoolean {
      return this.running
    }

    fun getCommand(): String {
      return this.command
    }

    fun getDelay(): Long {
      return this.delay
    }

    fun getInfo(): Map<String, Any>? {
      return this.info
    }

    fun getTaskId(): Int {
      return this.id
    }

    fun getTimeout(): Long {
      return this.timeout
    }

    fun getTimeoutWatcher(): TimeoutWatcher? {
      return this.timeoutWatcher
    }

    fun getResult(): WorkerResult? {
      return this.result
    }

    private fun startTimeoutWatcher() {
      this.timeoutWatcher = TimeoutWatcher()
      this.timeoutWatcher?.start()
    }

    fun cancelTask() {
       if (task != null) {
        task!!.cancel()
      }
    }

    /**
     * Interrupting this thread makes a pending sleep or latch wait throw InterruptedException,
     * jumping to cleanup; the watcher is deactivated before its interrupt so it cannot report a
     * timeout.
     */
    fun terminate() {
      running.set(false)
      interrupt()
      timeoutWatcher?.let {
        it.deactivate()
        it.interrupt()
      }
      
    }

    /**
     * Taken at construction, before start; isFinished measures job age from here.
     */
    private val startTime = System.currentTimeMillis()

    fun isFinished(): Boolean {
      val isRunning = running.get()
      val isAlive = isAlive
      var isFinished = false
      if (!isRunning) {
        isFinished = true
      } else if (!isAlive) {
        isFinished = true
      } else if (System.currentTimeMillis() - this.startTime > (this.delay + this.timeout + 60000)) {
        isFinished = true
      } else {
        isFinished = false
      }
      return isFinished
    }

    /**
     * Only these two commands fetch request info on the async path; other commands run with the
     * empty info map.
     */
    fun isNetworkCommand(command:String) : Boolean{
      return (command == "post" || command == "get");
    }

    private fun fetchRequestInfo(worker: CoreWorker, job : AsyncJob) {
      // Runs on coreExecutor: calls JobManager.requestInfo(id), drains pending JS jobs so queued
      // promise work runs, then copies the returned object into a Kotlin map.
      val info = worker.jsObject.getProperty("requestInfo").cast(JSFunction::class.java).invoke(worker.jsObject, arrayOf(worker.jsContext.createJSNumber(job.id))).cast(JSObject::class.java);
      QuickJSUtils.executePendingJobs(worker.jsContext);
      job.info = QuickJSUtils.toMap(worker.jsContext, info);
    }

    private fun deliverResult(result: WorkerResult, worker: CoreWorker, job: AsyncJob) {
      val jsResult = (result as WorkerResult).toJSObject(worker.jsContext)
      worker.jsObject.getProperty("result").cast(JSFunction::class.java).invoke(worker.jsObject, arrayOf(worker.jsContext.createJSNumber(job.id), jsResult))
      QuickJSUtils.executePendingJobs(worker.jsContext)
    } 
    
    /**
     * Steps run in order: start watcher, sleep delay, fetch info, perform, deliver, clean up. A
     * timeout of 0 or more starts the watcher; a negative one disables it.
     */
    open fun execute() {
      if (this.timeout >= 0) {
        this.startTimeoutWatcher()
      }
      try {
        if (this.delay > 0) {
          Thread.sleep(this.delay)
        }
        
        if (this.running.get() && isNetworkCommand(this.command)) {
          // The latch holds this worker thread until coreExecutor, the only thread touching the JS
          // context here, has stored the info; countDown sits in finally so the wait ends even if
          // the JS call throws.
          val infoLatch = CountDownLatch(1)
          this@CoreWorker.coreExecutor.post {
            try {
              fetchRequestInfo(this@CoreWorker, this@AsyncJob)
            } finally {
              infoLatch.countDown()
            }
          }
          infoLatch.await()
          
        }
        
        if (this.running.get()) {
          try {
            // Failures are only logged, leaving result null so nothing is delivered.
            this.result = this.performRequest(this.command, this.info!!, true)
          } catch (e : Exception) {
            e.printStackTrace()
          } 
          
        }

        if (this.running.get()) {
          // Delivery is posted without waiting, so the job removes itself and stops its watcher
          // before JobManager.result may have run.
          this.result?.let { r ->
            this@CoreWorker.coreExecutor.post {
              deliverResult(r, this@CoreWorker, this@AsyncJob)
            }
          }
          
        }

        
      } catch (e : InterruptedException) {
        // interrupted: skip to cleanup
      } catch (e : Exception) {
        e.printStackTrace()
      }
      // Cleanup runs after normal completion, interruption or a caught exception.
      tasks.let { tasks ->
        synchronized(tasks) {
          if (tasks.get(id) !== null) {
            tasks.remove(id);
          }
        }
      }
      
      timeoutWatcher?.deactivate()
      timeoutWatcher?.interrupt()
    }

    /**
     * Reads url, headers and timeout, plus body for post, from info with unchecked casts; a
     * missing key or wrong type throws and the caller logs it. Each created request is kept in
     * task for cancelTask. waitNonce asks the ad manager for a session, passing async. Any other
     * command yields a RequestResult with code -1 and an empty string.
     */
    fun performRequest(command: String?, info: Map<String, Any>, async: Boolean): WorkerResult {
      return when (command) {
        "get" -> {
          var url = info["url"] as String
          var headers = info["headers"] as Map<String, String>
          // The info timeout must arrive as a Long; it is narrowed to Int for the request handler.
          var timeout = info["timeout"] as Long

          var task = this@CoreWorker.engine.getRequestHandler().createGetRequest(url, headers, timeout.toInt())
          this@AsyncJob.task = task;
          task.execute().let {
            it
          }
        }
        "post" -> {
          var url = info["url"] as String
          var headers = info["headers"] as Map<String, String>
          var body = info["body"] as String
          var timeout = info["timeout"] as Long

          var req = this@CoreWorker.engine.getRequestHandler().createPostRequest(url, headers, body, timeout.toInt())
          this@AsyncJob.task = req
          req.execute()
        }
       "waitNonce" -> {
          WaitNonceResult(this@CoreWorker, this@CoreWorker.engine.getInternalAdManager().generateAdPalSession(async));
        }
        else -> {
          RequestHandler.RequestResult(null, null, -1, "")
        }
      }

      
    }
    
    fun setInfo(Info: Map<String, Any>) {
      this.info = Info
    }

    fun setResult(result: WorkerResult?) {
      this.result = result
    }

    fun setTimeoutWatcher(watcher: TimeoutWatcher?) {
      this.timeoutWatcher = watcher
    }

    /**
     * Sleeps for the job's timeout; if still active, it clears the job's running flag and posts
     * JobManager.timeout(id) to coreExecutor. An interrupt during the sleep ends it silently.
     */
    inner class TimeoutWatcher : Thread() {
      private var active = true
      override fun run() {
        try {
          sleep((this@AsyncJob.getTimeout()))
          if (active) {
            deactivate()
            this@CoreWorker.coreExecutor.post {
              fireTimeout(this@CoreWorker, this@AsyncJob)
            }
          }
        } catch (e: InterruptedException) {
        }
      }
      
      private fun fireTimeout(worker : CoreWorker, job: AsyncJob) {
        worker.jsObject.getProperty("timeout").cast(JSFunction::class.java).invoke(worker.jsObject, arrayOf(worker.jsContext.createJSNumber(job.getTaskId())))
        QuickJSUtils.executePendingJobs(worker.jsContext)
      }
    
      /**
       * Also clears the job's running flag, which is why the job calls this only after all its
       * steps have run.
       */
      fun deactivate() {
        this@AsyncJob.getRunning().set(false)
        active = false
      }
    }
  }

  
  /**
   * Same steps as AsyncJob, but on the caller's thread and calling JobManager directly rather than
   * through coreExecutor.
   */
  inner class SyncJob (id:Int, command:String, delay:Long,  timeout:Long) : AsyncJob(id, command, delay, timeout){
    // runs the job on the calling thread instead of starting a new one
    override fun start() {
      execute()
    }

    /**
     * Left empty so the thread body does nothing; start never launches a thread anyway.
     */
    override fun run() {
    }


    override fun execute() {
      if (getTimeout() >= 0) {
        setTimeoutWatcher(TimeoutWatcher())
        val timeoutWatcher = getTimeoutWatcher()
        timeoutWatcher?.start()
      }
      try {
        if (getDelay() > 0) {
          // Blocks the calling thread for the whole delay.
          sleep(getDelay())
        }

        if (this.getRunning().get()) {
          // Unlike the async path, request info is fetched for every command, waitNonce included.
          val info = (this@CoreWorker.jsObject.getProperty("requestInfo") as JSFunction).invoke(this@CoreWorker.jsObject, arrayOf(this@CoreWorker.jsContext.createJSNumber(getTaskId()))) as JSObject
          QuickJSUtils.executePendingJobs(this@CoreWorker.jsContext);
          this.setInfo(QuickJSUtils.toMap(this@CoreWorker.jsContext, info))
        }

        if (this.getRunning().get()) {
          try {
            setResult(performRequest(getCommand(), getInfo()!!, false))
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }

        if (this.getRunning().get() && getResult() !== null) {
          val worker = this@CoreWorker
          val result = getResult()!!
          val jsResult = (result as WorkerResult).toJSObject(worker.jsContext)
          worker.jsObject.getProperty("result").cast(JSFunction::class.java).invoke(worker.jsObject, arrayOf(worker.jsContext.createJSNumber(getTaskId()), jsResult))
          QuickJSUtils.executePendingJobs(worker.jsContext)
        }

      } catch (e: InterruptedException) {
        // interrupted: skip to cleanup
      } catch (e: Exception) {
        e.printStackTrace()
      }

      tasks.let {
        synchronized(it) {
          if ((it.get(getTaskId())) != null) {
            it.remove(getTaskId())
          }
        }
      }
      val timeoutWatcher2 = getTimeoutWatcher()
      timeoutWatcher2?.deactivate()
      timeoutWatcher2?.interrupt()
    }
  }

  /**
   * Builds an object with a single adPalSession property, set to undefined when no session was
   * generated; conversion errors are logged and the object is returned as built so far, using the
   * worker's context rather than the parameter.
   */
  class WaitNonceResult(private val worker: CoreWorker, val session: AdPalSession?) : WorkerResult {
    override fun toJSObject(context: JSContext): JSObject {
      var result = worker.jsContext.createJSObject()
      try {
        if (session != null) {
          result.setProperty("adPalSession", session!!.toJSValue(worker.jsContext))
        } else {
          result.setProperty("adPalSession", worker.jsContext.createJSUndefined())
        }
      } catch (e : Exception) {
        e.printStackTrace()
      }

      return result;
    }
  }
}
