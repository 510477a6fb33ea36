/* Stand-in for the print spooler's library (winspool): the spooler and its printer driver are on hosts these
 * machines lack. Exports the six calls DriverPrinterConnection makes and forwards each printer name to a
 * printer's raw TCP port, from SPOOLER_PRINTERS="<printer name>=<host>:<port>;<other name>=<host>:<port>".
 * Build: gcc -shared -fPIC -O2 -o target/native/libwinspool.so stubs/native/winspool.c */
#include <netdb.h>
#include <poll.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

typedef struct { char *pDocName; char *pOutputFile; char *pDatatype; } DOC_INFO_1;

static int connect_to(const char *host, const char *port) {
    struct addrinfo hints = {0}, *res, *ai;
    int fd = -1;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) return -1;
    for (ai = res; ai && fd < 0; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) { close(fd); fd = -1; }
    }
    freeaddrinfo(res);
    return fd;
}

int OpenPrinterA(char *name, void **handle, void *defaults) {
    const char *env = getenv("SPOOLER_PRINTERS");
    char *list, *entry, *save, *host, *port;
    int fd = -1;
    if (!env || !name) return 0;
    list = strdup(env);
    for (entry = strtok_r(list, ";", &save); entry; entry = strtok_r(NULL, ";", &save)) {
        host = strrchr(entry, '=');
        port = host ? strrchr(host, ':') : NULL;
        if (!port) continue;
        *host++ = 0;
        *port++ = 0;
        if (strcmp(entry, name) == 0) { fd = connect_to(host, port); break; }
    }
    free(list);
    if (fd < 0) return 0;
    *handle = malloc(sizeof(int));
    *(int *)*handle = fd;
    return 1;
}

unsigned StartDocPrinterA(void *handle, unsigned level, DOC_INFO_1 *info) {
    return level == 1 && info->pDatatype && strcmp(info->pDatatype, "RAW") == 0;
}

int WritePrinter(void *handle, void *buf, unsigned n, unsigned *written) {
    ssize_t r;
    for (*written = 0; *written < n; *written += r) {
        r = send(*(int *)handle, (char *)buf + *written, n - *written, MSG_NOSIGNAL);
        if (r < 0) return 0;
    }
    return 1;
}

int ReadPrinter(void *handle, void *buf, unsigned n, unsigned *read) {
    struct pollfd p = { *(int *)handle, POLLIN, 0 };
    ssize_t r = 0;
    if (poll(&p, 1, 0) > 0 && (r = recv(p.fd, buf, n, 0)) < 0) return 0;
    *read = r;
    return 1;
}

int EndDocPrinter(void *handle) {
    return 1;
}

int ClosePrinter(void *handle) {
    close(*(int *)handle);
    free(handle);
    return 1;
}
